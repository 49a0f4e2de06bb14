/*
 * Defines the contract for the bill and top-up purchase screens: the view only receives messages,
 * and the presenter fills the given spinners, layouts and text views with operator, product and
 * price data.
 */
package com.belmetor.getxpress.core;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

public interface PpobContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        /**
         * wantToBuy is passed through unchanged to choose which kind of product list is fetched
         * for the selected operator.
         */
        void getOperatorAndProduct(Spinner mOperator,
                                   Spinner mProduct,
                                   ProgressBar mProgressBar,
                                   LinearLayout mLayoutPulsa,
                                   TextView mTotal,
                                   String wantToBuy);

        void getPlnPrepaidProduct(ProgressBar mProgressBar,
                                   LinearLayout mLayoutPln,
                                   Spinner mType,
                                   TextView mTextProduct,
                                   Spinner mProduct);
    }
}
