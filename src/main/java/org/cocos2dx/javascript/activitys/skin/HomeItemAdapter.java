/*
 * Binds the shop's theme entries to a grid of cells from home_item. Each cell shows the theme's
 * name and either the bought label or the currency symbol with the price, both decided from
 * DataManager at bind time. Clicks are reported by position to one optional listener.
 */
package org.cocos2dx.javascript.activitys.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Buildworldgames.Buildworldgames.R;
import com.example.littleGame.model.DataManager;

import java.util.List;

import org.cocos2dx.javascript.pay.RechargeData;

/**
 * The mall's grid: one cell a skin theme, with its name and its price, or "Bought".
 */
public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so changes to this list show once the adapter is notified.
     */
    private final List<RechargeData> rechargeData;
    private final Context context;
    private OnRecyclerItemClickListener listener;

    public interface OnRecyclerItemClickListener {
        void onRecyclerItemClick(int position);
    }

    public HomeItemAdapter(List<RechargeData> rechargeData, Context context) {
        this.rechargeData = rechargeData;
        this.context = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item, parent, false));
        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder reports the item it now shows; a click with no position, as during a pending
        // removal, is dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onRecyclerItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RechargeData data = rechargeData.get(position);
        holder.name.setText(data.getName());
        // Checked on every bind, so after a purchase, notifying the adapter turns the price into
        // the bought label.
        if (DataManager.getInstance().isBought(data.getProduct_id())) {
            holder.price.setText(R.string.bought);
        } else {
            // The symbol goes in front as it is: with symbol "$" and price "0.99" the cell reads
            // "$0.99".
            holder.price.setText(DataManager.getInstance().symbol + data.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return rechargeData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final View textLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            price = itemView.findViewById(R.id.item_price);
            textLayout = itemView.findViewById(R.id.item_text_layout);
        }

        /** Hides the cell's hint once the grid has moved. */
        public void hideTextLayout() {
            textLayout.setVisibility(View.GONE);
        }
    }
}
