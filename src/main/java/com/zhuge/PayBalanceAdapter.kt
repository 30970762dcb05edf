/*
 * Shows balance-change records in a RecyclerView, with a placeholder row for an empty list and a
 * "no more" footer row. getItemViewType picks a row kind from each item's flags,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only record rows
 * with a type name, a formatted time and a signed, colored amount. Taps on record rows go to the
 * listener set through setOnItemClickListener, which may be left unset.
 */
package com.zhuge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayBalanceModel
import com.obterex.`fun`.funpay.PayHelper

class PayBalanceAdapter(private val context: Context, private val payBalanceModels: ArrayList<PayBalanceModel.ItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types 1 and 2 come from getItemViewType; any other value, including the default 0,
        // gets a record row.
        if (viewType == ITEM_EMPTY) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_pay_balance_amount_change_item_empty, parent, false)
            return EmptyHolder(view)
        } else if (viewType == ITEM_FOOTER) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_base_pull_refresh_no_more, parent, false)
            return FooterHolder(view)
        }
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_pay_balance_amount_change_item, parent, false)
        // The three TextViews are looked up once here and kept on the holder, so binding does no
        // view searches; they are set before the holder is returned.
        val holder: AmountChangeHolder = AmountChangeHolder(view)
        holder.typeText = view.findViewById(R.id.tv_pay_balance_amount_change_type)
        holder.dateText = view.findViewById(R.id.tv_pay_balance_amount_change_date)
        holder.numberText = view.findViewById(R.id.tv_pay_balance_amount_change_number)
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The empty flag is tested before the footer flag, so an item with both shows as empty;
        // otherwise the base adapter's type, 0, marks a record row.
        return if (payBalanceModels[position].isNoRecord) {
            ITEM_EMPTY
        } else if (payBalanceModels[position].isToFoot) {
            ITEM_FOOTER
        } else super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AmountChangeHolder) {
            val data = payBalanceModels[position]
            holder.typeText.text = PayHelper.getPayTypeName(data.voucherType)
            holder.dateText.text = DateFormatter.format(data.createTime, "yyyy-MM-dd HH:mm")
            val changeDirection = data.changeDirection
            // Direction decides sign and color: with an amount formatted as X, "subtract" gives "-
            // X" in gray and "add" gives "+ X" in red.
            if ("subtract" == changeDirection) {
                holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.gray_3))
                holder.numberText.text = "%s %s".format("-", CommonUtils.formatMoney(data.changeAmount))
            } else if ("add" == changeDirection) {
                holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.red))
                holder.numberText.text = "%s %s".format("+", CommonUtils.formatMoney(data.changeAmount))
            } else {
                // Any other direction, including null, leaves the amount blank.
                holder.numberText.text = ""
            }
            holder.itemView.setOnClickListener {
                // Reports the position this row was bound at; nothing happens while no listener is
                // set.
                clickListener?.onItemClick(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return payBalanceModels.size
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        clickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    internal class AmountChangeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var typeText: TextView
        lateinit var dateText: TextView
        lateinit var numberText: TextView
    }

    internal class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    internal class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val ITEM_EMPTY = 1
        private const val ITEM_FOOTER = 2
    }
}
