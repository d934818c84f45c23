/*
 * Evaluates a short text condition against a Client, such as "pgmobile since 3.7 on iPhone". The
 * public evaluate passes the text through four steps in order. uglify pads parentheses and inserts
 * the implicit "is" and "and" words. symbolize turns the keyword words into one-character
 * operators and removes all spaces. parse builds a tree of nodes from the result. The private
 * evaluate walks that tree and asks the Client is, since, prior or on at each leaf.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;
import java.util.List;

public class Expression {
	
	private static final char _OPEN = '(';
	private static final char _CLOSE = ')';
	private static final char _IS = '=';
	private static final char _SINCE = '>';
	private static final char _PRIOR = '<';
	private static final char _ON = '^';
	private static final char _AND = '&';
	private static final char _OR = '|';

	private static final String OPEN = "(";
	private static final String CLOSE = ")";
	private static final String IS = "is";
	private static final String SINCE = "since";
	private static final String PRIOR = "prior";
	private static final String ON = "on";
	private static final String AND = "and";
	private static final String OR = "or";

	/**
	 * Operand text of a leaf; it stays empty for nodes built by & or |.
	 */
	private String value;
	/**
	 * One of the symbol chars above, or the char zero for a node with no operator, which evaluates
	 * to false.
	 */
	private char operator;
	/**
	 * For & and | nodes this holds exactly two operands: the tree parsed before the operator and
	 * the parse of the whole rest of the string.
	 */
	private List<Expression> children;
	
	public Expression() {
		this("");
	}
	
	public Expression(String value) {
		this.value = value;
		this.children = new ArrayList<Expression>();
	}
	
	@Override
	public String toString() {
		return Utils.isNotEmpty(this.value) ? this.operator + this.value : this.operator
				+ this.children.toString();
	}
	
	public static boolean evaluate(String expr, Client client) {
		Expression e = Expression.parse(symbolize(uglify(expr)));
		return e.evaluate(client);
	}
	
	/**
	 * Example: "pgmobile since 3.7" becomes "is pgmobile since 3.7 ", because a bare word not
	 * preceded by an operator gets "is" and an operator after a word that is not a keyword gets "and".
	 */
	private static String uglify(String expr) {
		//pads parentheses with spaces and inserts the implicit "is" and "and" operators
		String newExpr = expr;
		String[] tokens = newExpr.replace(OPEN, " "+OPEN+" ").replace(CLOSE, " "+CLOSE+" ").split("\\s+");
		newExpr = "";
		// Example: the tokens "pgmobile", "since", "3.7" give "is pgmobile and since 3.7 ". The
		// first bare word gets "is", "since" follows a non-keyword word so it gets "and", and
		// "3.7" follows an operator so it gets nothing.
		for(int i=0; i<tokens.length; i++){
			String token = tokens[i];
			if(Utils.isNotEmpty(token) && !isKeyword(token) && ( i==0 || !isOperator(tokens[i-1]) )) {
				newExpr += IS+" ";
			} else if(isOperator(token) && i>0 && !isKeyword(tokens[i-1])) {
				newExpr += AND+" ";
			}
			newExpr += token+" ";
		}
		return newExpr;
	}

	private static boolean isKeyword(String word) {
		return word.equals(OPEN) || word.equals(CLOSE) || word.equals(AND) || word.equals(OR) || isOperator(word);
	}
	
	private static boolean isOperator(String word) {
		return word.equals(IS) || word.equals(SINCE) || word.equals(PRIOR) || word.equals(ON);
	}

	private static String symbolize(String expr) {
		String newExpr = " "+expr;
		// A keyword is replaced only when non-word chars sit on both sides, so "or" inside a
		// longer word is kept. The leading space gives a keyword at the very start its left
		// neighbour. Example: " is pgmobile and since 3.7 " becomes "=pgmobile&>3.7".
		return newExpr.replaceAll("([^\\w])"+AND+"([^\\w])", "$1"+_AND+"$2")
				.replaceAll("([^\\w])"+OR+"([^\\w])", "$1"+_OR+"$2")
				.replaceAll("([^\\w])"+IS+"([^\\w])", "$1"+_IS+"$2")
				.replaceAll("([^\\w])"+SINCE+"([^\\w])", "$1"+_SINCE+"$2")
				.replaceAll("([^\\w])"+PRIOR+"([^\\w])", "$1"+_PRIOR+"$2")
				.replaceAll("([^\\w])"+ON+"([^\\w])", "$1"+_ON+"$2")
				.replace(" ", "");
	}
	
	/**
	 * Plain chars are added to the current node's value. A unary operator (=, >, <, ^) replaces
	 * the current node with the parse of the next word and tags it. A binary operator returns at
	 * once, with the current node on the left and the rest on the right, so chains nest to the
	 * right and & and | have equal precedence. Example: "=pgmobile&>3.7" gives & over =pgmobile
	 * and >3.7.
	 */
	private static Expression parse(String expr) {
		Expression e = new Expression();
		for (int i=0; i<expr.length(); i++) {
			char token = expr.charAt(i);
			switch (token) {
		    	case _AND:
		    	case _OR:
		    	case _IS:
		    	case _SINCE:
		    	case _PRIOR:
		    		case _ON:
		    		Expression _e;
		    		if(token == _IS || token == _SINCE || token == _PRIOR || token == _ON) {
		    			int wordIndex = indexOfWord(expr, i+1);
		    			e = Expression.parse(expr.substring(i + 1, wordIndex));
		    			e.operator = token;
		    			// The loop increment then lands on the char that ended the word.
		    			i = wordIndex-1;
		    		} else {
		    			_e = new Expression();
			    		_e.operator = token;
		    			_e.children.add(e);
		    			_e.children.add(Expression.parse(expr.substring(i + 1, expr.length())));
		    			return _e;
		    		}
		    		break;
		    	case _OPEN:
		    		// An unbalanced "(" yields -1 here, and the substring call then throws
		    		// StringIndexOutOfBoundsException.
		    		int closeIndex = indexOfClose(expr, i);
		    		e = Expression.parse(expr.substring(i + 1, closeIndex));
		    		// The loop increment then moves past the matching ")".
		    		i = closeIndex;
		    		break;
				default:
					e.value += token;
					break;
			}
		}
		return e;
	}
	
	/**
	 * Starts on the "(" itself, so the depth becomes 1 first; returns where the depth falls back
	 * to 0.
	 */
	private static int indexOfClose(String str, int fromIndex) {
		int subexpressions = 0;
		for (int i=fromIndex; i<str.length(); i++) {
			char token = str.charAt(i);
			if(token == _OPEN) {
				subexpressions++;
			} else if(token == _CLOSE) {
				subexpressions--;
				if (subexpressions == 0) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first char that is not a letter, digit, underscore or dot, or the
	 * length if there is none; "3.7&" from index 0 gives 3.
	 */
	private static int indexOfWord(String str, int fromIndex) {
		int i;
		for (i=fromIndex; i<str.length(); i++) {
			char token = str.charAt(i);
			if( (""+token).matches("[^\\w\\.]") ) {
				break;
			}
		}
		return i;
	}
	
	/**
	 * && and || short-circuit, so & and | stop evaluating children once the result is decided.
	 */
	private boolean evaluate(Client client) {
		boolean result = false;
		switch (this.operator) {
	    	case _AND:
	    		result = true;
	    		for (Expression e : this.children) {
					result = result && e.evaluate(client) ? true : false;
				}
	    		break;
	    	case _OR:
	    		result = false;
				for (Expression e : this.children) {
					result = result || e.evaluate(client) ? true : false;
				}
	    		break;
	    	case _IS:
	    		result = client.is(this.value);
	    		break;
	    	case _SINCE:
	    		result = client.since(this.value);
	    		break;
	    	case _PRIOR:
	    		result = client.prior(this.value);
	    		break;
    		case _ON:
    			result = client.on(this.value);
    			break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	public static void main(String[] args) {
		String expr = "(pgmobile and ((since 3.7 on iPhone) or (prior 3.1 on windowsphone))) or (89mobile since 1.5 on iPhone)";
		Client client = new Client("pgmobile", "3.7", "iPhone");
		String output = client.toString();
		if(Expression.evaluate(expr, client)) {
			output+= " matches ";
		} else {
			output+= " does not match ";
		}
		output+= expr;
	}
}
