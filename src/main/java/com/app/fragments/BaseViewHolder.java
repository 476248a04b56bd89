/*
 * Keeps the item's root view in a public field that subclasses bind their data to.
 */
package com.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public View mainView = null;
    public BaseViewHolder(View itemView) {
        super(itemView);
        mainView = itemView;
    }

}
