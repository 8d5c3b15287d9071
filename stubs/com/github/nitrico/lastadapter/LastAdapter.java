// Stand-in for LastAdapter (com.github.nitrico.lastadapter, not served): a RecyclerView adapter over a list
// that maps each item (by its class, or through a TypeHandler) to a data binding layout, binds the item to
// the layout's variable and follows the changes of an ObservableList.
package com.github.nitrico.lastadapter;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastAdapter extends RecyclerView.Adapter<Holder<ViewDataBinding>> {
    private final List<?> list;
    private final int variable;
    private final Map<Class<?>, BaseType> map = new HashMap<>();
    private final SparseArray<BaseType> typesByLayout = new SparseArray<>();
    private TypeHandler handler;

    public LastAdapter(List<?> list, int variable) {
        this.list = list;
        this.variable = variable;
        // The stub registers this callback at construction and never removes it; the library adds
        // it when attached to a RecyclerView and removes it on detach.
        if (list instanceof ObservableList) {
            ((ObservableList<?>) list).addOnListChangedCallback(new ObservableList.OnListChangedCallback() {
                @Override
                public void onChanged(ObservableList sender) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }
    }

    public LastAdapter map(Class<?> clazz, int layout) {
        map.put(clazz, new BaseType(layout));
        return this;
    }

    public LastAdapter handler(TypeHandler handler) {
        this.handler = handler;
        return this;
    }

    public LastAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    private BaseType typeAt(int position) {
        Object item = list.get(position);
        BaseType type = handler != null ? handler.getItemType(item, position) : null;
        return type != null ? type : map.get(item.getClass());
    }

    @Override
    public int getItemViewType(int position) {
        BaseType type = typeAt(position);
        typesByLayout.put(type.getLayout(), type);
        return type.getLayout();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Holder<ViewDataBinding> onCreateViewHolder(@NonNull ViewGroup parent, int layout) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, false);
        Holder<ViewDataBinding> holder = new Holder<>(binding);
        BaseType type = typesByLayout.get(layout);
        // Only onCreate is called on an ItemType in this stub; the library's onBind, onRecycle and
        // click callbacks never run here.
        if (type instanceof ItemType) {
            ((ItemType<ViewDataBinding>) type).onCreate(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<ViewDataBinding> holder, int position) {
        holder.getBinding().setVariable(variable, list.get(position));
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
