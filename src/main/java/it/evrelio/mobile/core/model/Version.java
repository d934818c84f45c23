/*
 * Compares dotted version strings such as "1.0.1" one number at a time. lessThan, equals and the
 * other helpers all build on compareTo, which returns only -1, 0 or 1. main prints sample
 * comparisons through outputComparison.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Implements Comparable<String> rather than Comparable<Version>, so it compares against raw
 * version text and cannot order two Version objects directly.
 */
public class Version implements Serializable, Comparable<String> {

    //////////////////////////
    ////          Fields
    //////////////////////////
    private static final long serialVersionUID = 2694466109984791680L;

    private String version;

    //////////////////////////
    ////       Constructors
    //////////////////////////
    public Version(String value) {
        version = value;
    }

    public boolean lessThan(String version) {
        return compareTo(version) < 0;
    }

    public boolean lessOrEqualTo(String version) {
        return compareTo(version) <= 0;
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) calls and hash-based
     * collections still use identity.
     */
    public boolean equals(String version) {
        return compareTo(version) == 0;
    }

    public boolean greaterOrEqualTo(String version) {
        return compareTo(version) >= 0;
    }

    public boolean greaterThan(String version) {
        return compareTo(version) > 0;
    }

    public boolean isUndefined() {
        return Utils.isEmpty(version);
    }

    @Override
    public int compareTo(String version) {
        int i = 0;

        // Identical text returns 0 without parsing. Otherwise both sides are split on dots, and
        // each part must parse as an int or Integer.parseInt throws NumberFormatException. A null
        // stored version or a null argument throws NullPointerException.
        if (!this.version.equals(version)) {
            StringTokenizer st1 = new StringTokenizer(this.version, ".");
            StringTokenizer st2 = new StringTokenizer(version, ".");
            int number21, number1, number2;

            while (true) {
                // When this side runs out, only the other side's next part is checked. For "1.0"
                // against "1.0.1", the final part 1 is above 0 and gives -1. For "1.0" against
                // "1.0.0", the final part is 0 and the result stays 0.
                if (!st1.hasMoreTokens()) {
                    if (st2.hasMoreTokens()) {
                        number21 = Integer.parseInt(st2.nextToken());
                        if (number21 > 0)
                            i = -1;
                    }
                    break;
                }
                // When the other side runs out first, this side counts as greater whatever its
                // remaining parts are, so "1.0.1" against "1.0" gives 1.
                if (!st2.hasMoreTokens()) {
                    i = 1;
                    break;
                }
                number1 = Integer.parseInt(st1.nextToken());
                number2 = Integer.parseInt(st2.nextToken());
                // The first differing part decides. For "1.1" against "1.0.1", the second parts
                // are 1 and 0, so the result is 1 and later parts are never read.
                if (number1 < number2) {
                    i = -1;
                    break;
                }
                if (number1 > number2) {
                    i = 1;
                    break;
                }
            }
        }

        return i;
    }

    /**
     * Turns compareTo's -1, 0 and 1 into words for the sample output in main.
     */
    private static String outputComparison(String v1, String v2) {
        String comparison = "";
        switch (new Version(v1).compareTo(v2)) {
            case 0:
                comparison = "equal to";
                break;
            case -1:
                comparison = "less than";
                break;
            case 1:
                comparison = "greater than";
                break;
        }

        return v1 + " " + comparison + " " + v2;
    }

    @Override
    public String toString() {
        return version;
    }

    public static void main(String[] args) {
        System.out.println(outputComparison("1.0", "1.0"));
        System.out.println(outputComparison("1.0", "2.0"));
        System.out.println(outputComparison("1.0", "1.1"));
        System.out.println(outputComparison("1.0.1", "1.0"));
        System.out.println(outputComparison("1.0.1", "1.1"));
        System.out.println(outputComparison("2.0", "1.0"));
        System.out.println(outputComparison("1.1", "1.0"));
        System.out.println(outputComparison("1.0", "1.0.1"));
        System.out.println(outputComparison("1.1", "1.0.1"));
    }
}
