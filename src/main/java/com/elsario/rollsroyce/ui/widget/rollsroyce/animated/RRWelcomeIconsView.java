/*
 * Builds a grid of icon images inside a table and fades them in as a scroll position changes. The
 * constructor injects dependencies, inflates the layout and fills the table row by row. Each image
 * gets a layout listener that sizes it from the table's current size and then loads its file
 * through Picasso. A subscription to the scroll observable recomputes every icon's alpha on each
 * emitted value.
 */
package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.elements.RRWelcomeIconsElement;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;

public class RRWelcomeIconsView extends FrameLayout implements RRAnimatedView {

    private final Context context;
    private final RRWelcomeIconsElement element;
    private final Observable<Float> scrollPositionObservable;
    @InjectView(R.id.table) TableLayout table;

    @Inject RRAssetManager assetManager;

    /**
     * Icons in creation order; the index in this list sets how late each icon fades in.
     */
    private List<View> imageViews = new ArrayList<>();
    /**
     * Pending layout listeners keyed by their image, so each listener can find and detach itself.
     */
    private Map<View, OnLayoutChangeListener> listeners = new HashMap<>();

    public RRWelcomeIconsView(Context context, RRWelcomeIconsElement element,
            Observable<Float> scrollPositionObservable) {
        super(context);
        this.context = context;
        this.element = element;
        this.scrollPositionObservable = scrollPositionObservable;
        // Injection runs before setupView so assetManager is set before any listener fires.
        RRApp.get(context).inject(this);
        setupView();
    }

    private void setupView() {
        View v = LayoutInflater.from(context).inflate(R.layout.view_welcome_icons, this, false);
        addView(v);
        // Binding happens after addView, so the table is found inside the inflated child.
        ButterKnife.inject(this);

        TableRow tr = null;
        for (int i = 0; i < element.getIconNames().size(); i++) {
            final String iconPath = element.getIconNames().get(i);
            // Starts a new row every getItemsPerRow icons, so with 3 per row icons 0, 3 and 6 open
            // rows. Because i = 0 always starts a row, tr is set before the first addView.
            if (i % element.getItemsPerRow() == 0) {
                tr = new TableRow(context);
                table.addView(tr);
            }
            ImageView iv = new ImageView(context);
            tr.addView(iv);

            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(10, 10, 10, 10);

            // Required to set the view size before loading image.
            OnLayoutChangeListener listener = (View changedView, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
                // The listener detaches itself on its first call, so the resize below, which lays
                // the view out again, does not run the sizing and the load a second time.
                if (listeners.get(changedView) != null) {
                    changedView.removeOnLayoutChangeListener(listeners.remove(changedView));
                }

                TableRow.LayoutParams lp = (TableRow.LayoutParams) changedView.getLayoutParams();
                // Integer division: a 1000 px table at 3 per row gives 333 px columns.
                lp.width = table.getWidth() / element.getItemsPerRow();
                // Icons together occupy 1/2.5 of the total table height.
                lp.height = (int) (table.getHeight() / 2.5f / ((element.getIconNames().size()
                        + element.getItemsPerRow() - 1) / element.getItemsPerRow()));
                // A 1000 px table with 6 icons at 3 per row gives 1000 / 2.5 / 2 = 200 px. The row
                // count rounds up, so 7 icons at 3 per row divide by 3 and 2 icons by 1.
                changedView.setLayoutParams(lp);
                // The icon name is resolved under the Content folder; if the load fails, the
                // fallback drawable is shown.
                Uri iconFile = assetManager
                        .getFileUri(assetManager.getIconName("Content" + File.separator + iconPath));
                Picasso.with(context).load(iconFile)
                        .error(context.getResources().getDrawable(R.drawable.countdown_2_day_background))
                        .into(iv);
            };

            listeners.put(iv, listener);

            iv.addOnLayoutChangeListener(listener);
            imageViews.add(iv);
        }

        // Fade the icons in one after another as the scroll position changes.
        scrollPositionObservable.subscribe(value -> {
            int itemCount = element.getIconNames().size();
            // Spreads the scroll value over itemCount + 9 steps. With 6 icons and value 0,
            // valueCorrected is 15, so icon 0 gets 8 / 6 * 7 + (0 - 0.1) * 2 ≈ 9.13. At value -1
            // every alpha is negative.
            float valueCorrected = (value + 1) * (itemCount + 9);
            for (int i = 0; i < imageViews.size(); i++) {
                // Each later icon is 7 / itemCount lower than the one before, so later icons
                // become visible at higher scroll values.
                float alpha = ((valueCorrected - 7 - i) / itemCount) * 7;
                imageViews.get(i).setAlpha(alpha + (value - 0.1f) * 2);
            }
        });
    }

    /**
     * Visibility comes from the scroll subscription; these animation hooks do nothing and never
     * invoke the callback.
     */
    @Override public void startPostInAnimation(RRAnimationCallback callback) {
    }

    @Override public void startPreOutAnimation(RRAnimationCallback callback) {
    }

    @Override public void cancelAnimations() {
    }
}
