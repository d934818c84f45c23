/*
 * A FrameLayout that can be moved and faded through a ViewCompatImpl strategy picked once in init
 * from the SDK level. From Honeycomb on, positions and alpha use the View property setters. On
 * older versions the position is expressed as FrameLayout margins computed from the parent's size,
 * and alpha changes are ignored. setViewPosition and setAlpha forward to that strategy, and the
 * strategy's setX and setY can also place other child views.
 */
package it.seat.android.opengl.map.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.internal.InfoWindow;

public class InfoWindowView extends FrameLayout{

    /**
     * Positioning and alpha operations whose implementation depends on the platform level.
     */
    public interface ViewCompatImpl{
        public void setAlpha(float alpha);
        public void setViewPosition(Point position);
        public void setX(View view, int x);
        public void setY(View view, int y);
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class VCImplHc implements  ViewCompatImpl{
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void setViewPosition(Point position) {
            // Goes through super so that the call reaches View's setter directly.
            InfoWindowView.super.setX(position.x);
            InfoWindowView.super.setY(position.y);
        }

        @Override
        public void setAlpha(float alpha) {
            // Must call super: InfoWindowView.setAlpha forwards to this method, so calling the
            // overridden setAlpha here would loop forever.
            InfoWindowView.super.setAlpha(alpha);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setY(View view,int y){
            view.setY(y);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void setX(View view,int x) {
            view.setX(x);
        }


    }

    /**
     * Places views by rewriting their FrameLayout margins and then requesting a new layout.
     */
    private class VCImplLegacy implements  ViewCompatImpl{
        @Override
        public void setViewPosition(Point position) {
            // Null until the view is added to a parent; in that case the call does nothing.
            FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) getLayoutParams();
            if(size!=null){
                // Right and bottom margins fill the rest of the parent: with a parent width of
                // 480, a view width of 200 and x of 100, the right margin is 480 - 200 - 100 =
                // 180.
                ViewGroup.LayoutParams parentSize = ((View) getParent()).getLayoutParams();
                // Without gravity the margins are measured from the parent's top-left corner.
                size.gravity = Gravity.NO_GRAVITY;
                size.setMargins(position.x, position.y, parentSize.width - size.width - position.x, parentSize.height - size.height - position.y);
                InfoWindowView.this.requestLayout();
            }

        }

        /**
         * Views have no alpha property before Honeycomb, so fading has no effect on this path.
         */
        @Override
        public void setAlpha(float alpha) {

        }

        @Override
        public void setX(View view, int x) {
            // Changes only the horizontal margins and keeps the top and bottom margins as they
            // are.
            FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) view.getLayoutParams();
            if(size!=null){
                if(view.getParent()!=null){
                    ViewGroup.LayoutParams parentSize = ((View) view.getParent()).getLayoutParams();
                    size.setMargins(x, size.topMargin, parentSize.width - size.width - x, size.bottomMargin);
                }else{
                    // With no parent there is no width to fill against, so the right margin is
                    // left unchanged.
                    size.setMargins(x, size.topMargin, size.rightMargin, size.bottomMargin);
                }
                view.requestLayout();
            }
        }

        @Override
        public void setY(View view, int y) {
            FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) view.getLayoutParams();
            if(size!=null){
                if(view.getParent()!=null){
                    ViewGroup.LayoutParams parentSize = ((View) view.getParent()).getLayoutParams();
                    // Example: with a parent height of 800, a view height of 100 and y of 300, the
                    // bottom margin is 800 - 100 - 300 = 400.
                    size.setMargins(size.leftMargin, y, size.rightMargin, parentSize.height-size.height-y);
                }else{
                    size.setMargins(size.leftMargin, y, size.rightMargin, size.bottomMargin);
                }
                view.requestLayout();
            }
        }
    }

    /**
     * Set once in init and never null afterwards, since every constructor calls init.
     */
    protected ViewCompatImpl viewCompatImpl;


  public InfoWindowView(Context context) {
        super(context);
        init(context);
    }

    public InfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoWindowView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)  
    public InfoWindowView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * The SDK check happens here, so the Honeycomb setters are only reached on devices that have
     * them.
     */
    private void init(Context context){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewCompatImpl = new VCImplHc();
        } else {
            viewCompatImpl = new VCImplLegacy();
        }

    }

    public float adjustInfoViewPosition(MapView mapView, Point position, InfoWindow infoWindow, int width, int height){
        return 0f;
    }

    public Point getTipPosition() {
        return null;
    }

    /**
     * Position in pixels relative to the parent's top-left corner.
     */
    public void setViewPosition(Point position){
        viewCompatImpl.setViewPosition(position);
    }


    /**
     * Overridden so that callers of View.setAlpha also go through the version check.
     */
    @Override
    public void setAlpha(float alpha) {
        viewCompatImpl.setAlpha(alpha);
    }

}
