/*
 * Binds the table view into RRWelcomeIconsView on inject and clears it on reset.
 */
package com.elsario.rollsroyce.ui.widget.rollsroyce.animated;

import android.view.View;
import android.widget.TableLayout;

import butterknife.ButterKnife;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

public class RRWelcomeIconsView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RRWelcomeIconsView target, Object source) {
    View view;
    // findRequiredView fails when R.id.table is absent, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.table, "field 'table'");
    target.table = (TableLayout) view;
  }

  public static void reset(RRWelcomeIconsView target) {
    target.table = null;
  }
}
