package com.renvanor.viewhelper.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvanor.viewhelper.recyclerview.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows come from ItemViewDelegates: a row's view type is the index of the first
 * delegate that takes its item. The list is held by reference (null shows no rows), so callers
 * change it and call notifyDataSetChanged.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private List<T> datas;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public MultiItemTypeAdapter(List<T> datas) {
        this.datas = datas;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(datas.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(delegate.getItemViewLayoutId(), parent, false);
        ViewHolder holder = new ViewHolder(view);
        delegate.setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
