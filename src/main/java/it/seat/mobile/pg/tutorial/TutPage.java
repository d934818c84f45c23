/*
 * Holds the resources for one tutorial page (background drawable, image, and title and body string
 * ids) plus optional buttons. It is Parcelable so that a page can travel in a fragment's argument
 * Bundle. Each ActionModel pairs a button label's string id with the deep-link URL that the button
 * sends.
 */
package it.seat.mobile.pg.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutPage implements Parcelable {

    public static class ActionModel implements Parcelable {
        int labelRes;
        /**
         * Holds a deep-link URL string, not an Android Intent.
         */
        String intent;

        public ActionModel(int btnLabelRes, String deepLink) {
            this.labelRes = btnLabelRes;
            this.intent = deepLink;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.labelRes);
            dest.writeString(this.intent);
        }

        public ActionModel() {
        }

        protected ActionModel(Parcel in) {
            this.labelRes = in.readInt();
            this.intent = in.readString();
        }

        public static final Parcelable.Creator<ActionModel> CREATOR = new Parcelable.Creator<ActionModel>() {
            @Override
            public ActionModel createFromParcel(Parcel source) {
                return new ActionModel(source);
            }

            @Override
            public ActionModel[] newArray(int size) {
                return new ActionModel[size];
            }
        };
    }

    int bg, img, topStringRes, bottomStringRes;
    /**
     * Indexed by button slot. A null entry hides that slot's button, and a null array leaves every
     * button as the layout defines it.
     */
    ActionModel[] actionModels;

    public TutPage(int bg, int img, int title, int content) {
        this.bg = bg;
        this.img = img;
        this.topStringRes = title;
        this.bottomStringRes = content;
    }

    public TutPage(int bg, int img, int title, int content, ActionModel[] buttons) {
        this(bg, img, title, content);
        this.actionModels = buttons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bg);
        dest.writeInt(this.img);
        dest.writeInt(this.topStringRes);
        dest.writeInt(this.bottomStringRes);
        // writeTypedArray records a null array and null entries, and createTypedArray restores
        // them as nulls. This keeps both the hidden slots and the no-button case intact.
        dest.writeTypedArray(this.actionModels, 0);
    }

    /**
     * Fields are read in the same order that writeToParcel writes them.
     */
    protected TutPage(Parcel in) {
        this.bg = in.readInt();
        this.img = in.readInt();
        this.topStringRes = in.readInt();
        this.bottomStringRes = in.readInt();
        this.actionModels = in.createTypedArray(ActionModel.CREATOR);
    }

    public static final Parcelable.Creator<TutPage> CREATOR = new Parcelable.Creator<TutPage>() {
        @Override
        public TutPage createFromParcel(Parcel source) {
            return new TutPage(source);
        }

        @Override
        public TutPage[] newArray(int size) {
            return new TutPage[size];
        }
    };
}
