/*
 * Binds a list of handle configs to list rows, each with a name area and use, edit, copy and
 * delete buttons. Each click is first reported to an optional HandleConfigListener. Use also
 * switches HandleKeyMapper to that config and marks it as the only one in use, and edit opens the
 * mapper's editor. The caller's list is held by reference, and addConfig and removeConfig change
 * it in place, each followed by notifyDataSetChanged so rows rebind. Id 0 is a fixed config that
 * cannot be edited or deleted.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.util.ApkUtils;
import com.norvinor.library.util.HandleConfigStore;

import java.util.ArrayList;
import java.util.List;

public class HandleConfigAdapter extends BaseAdapter {

    /**
     * Optional. Each click handler reads it at click time, so it can be set or replaced after rows
     * are bound.
     */
    private HandleConfigListener listener;
    /**
     * Null until setConfigs or addConfig is called; getCount and getItem treat null as empty.
     */
    private List<HandleConfig> configs;

    /**
     * Sets the in-use flag on the matching id and clears it on every other config, then rebinds so
     * the use and delete buttons follow. With ids 3 and 5 listed and 5 chosen, only 5 ends up in
     * use. An id not in the list leaves none marked.
     */
    private void setUsingConfig(int id) {
        if (configs == null) {
            return;
        }
        for (HandleConfig config : configs) {
            config.setUsing(config.getId() == id);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return configs == null ? 0 : configs.size();
    }

    @Override
    public HandleConfig getItem(int i) {
        // A null list gives null, while an index outside the list throws from List.get.
        return configs == null ? null : configs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        HandleConfigViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder keeps the child
        // views on the row's tag so a rebind skips the lookups.
        if (convertView == null) {
            holder = new HandleConfigViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.item_operate_config, null);
            holder.nameText = (TextView) convertView.findViewById(ViewIds.tv_name);
            holder.editIcon = (ImageView) convertView.findViewById(ViewIds.iv_edit);
            holder.nameLayout = (ViewGroup) convertView.findViewById(ViewIds.layout_name);

            holder.useButton = (Button) convertView.findViewById(ViewIds.btn_use);
            holder.editButton = (Button) convertView.findViewById(ViewIds.btn_edit);
            holder.copyButton = (Button) convertView.findViewById(ViewIds.btn_copy);
            holder.deleteButton = (Button) convertView.findViewById(ViewIds.btn_delete);
            convertView.setTag(holder);
        }
        holder = (HandleConfigViewHolder) convertView.getTag();
        // Reads the list directly, which relies on getCount being zero while the list is null.
        HandleConfig config = this.configs.get(position);
        holder.nameText.setText(config.getName());
        // Handlers are reassigned on every bind, including clearing the name area's handler for id
        // 0, so a recycled row never keeps the previous config's click.
        if (config.getId() == 0) {
            holder.editIcon.setVisibility(View.GONE);
            holder.nameLayout.setOnClickListener(null);
        } else {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(config.getId(), position);
                    }
                }
            });
        }
        // A config already in use shows the using label and its button is disabled, so it cannot
        // be chosen again.
        holder.useButton.setText(context.getString(config.isUsing() ? StringIds.using : StringIds.use));
        holder.useButton.setEnabled(!config.isUsing());
        // The listener hears the choice before HandleKeyMapper switches; the local flags are then
        // updated. The position passed is the one captured at bind time.
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUse(config.getId(), position);
                }
                HandleKeyMapper.getInstance().useHandleConfig(config.getId());
                setUsingConfig(config.getId());
            }
        });
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCopy(config.getId(), position);
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check stops both the listener and the mapper. For id 0 the listener
                // still hears the edit, but the mapper's editor is not opened.
                if (!ApkUtils.checkMarketAndPrompt()) {
                    return;
                }
                if (listener != null) {
                    listener.onEdit(config.getId(), position);
                }
                if (config.getId() != 0) {
                    HandleKeyMapper.getInstance().editHandleMap(config.getId(), context);
                }
            }
        });
        // Delete is offered only for a non-zero config that is not in use.
        if (config.getId() != 0 && !config.isUsing()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Even when the button is visible, a click is ignored if the store's last config
                // id equals this row's id.
                int lastConfigId = HandleConfigStore.getInstance().getLastConfigId();
                if (lastConfigId == config.getId()) {
                    return;
                }
                if (listener != null) {
                    listener.onDelete(config.getId(), position);
                }
            }
        });
        return convertView;
    }

    static class HandleConfigViewHolder {
        TextView nameText;
        ImageView editIcon;
        ViewGroup nameLayout;
        Button useButton;
        Button editButton;
        Button copyButton;
        Button deleteButton;
    }

    public interface HandleConfigListener {
        void onUse(int id, int position);

        void onCopy(int id, int position);

        void onEdit(int id, int position);

        void onDelete(int id, int position);

        void onItemClick(int id, int position);
    }

    /**
     * Keeps the caller's list object, not a copy, so later add and remove calls change that same
     * list.
     */
    public void setConfigs(List<HandleConfig> configs) {
        this.configs = configs;
        notifyDataSetChanged();
    }

    public void addConfig(HandleConfig config) {
        if (configs == null) {
            configs = new ArrayList<>();
        }
        configs.add(config);
        notifyDataSetChanged();
    }

    /**
     * Removes by index; an index outside the list throws from List.remove.
     */
    public void removeConfig(int position) {
        if (configs == null) {
            return;
        }
        configs.remove(position);
        notifyDataSetChanged();
    }

    public List<HandleConfig> getConfigs() {
        return configs;
    }

    public void setListener(HandleConfigListener listener) {
        this.listener = listener;
    }
}
