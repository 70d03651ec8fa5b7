package com.renvanor.viewhelper.recyclerview.base;

import com.renvanor.viewhelper.recyclerview.ViewHolder;

/**
 * One kind of row of a MultiItemTypeAdapter: its layout, which items it shows, how it fills a row
 * and the listeners it sets once per created row.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

    void setListener(ViewHolder holder);
}
