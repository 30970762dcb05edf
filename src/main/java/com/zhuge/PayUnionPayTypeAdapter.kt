/*
 * Binds a list of PayMethodModel entries to Android list rows, choosing one of four row layouts
 * for each entry from its payMethodCode. getItemViewType maps each code to a type. getView
 * inflates the matching layout on first use, caches its child views in a private holder stored in
 * the view tag, and rebinds texts, icons, colors and visibility on every call. The balance row
 * compares the order amount minus the coupon amount with the parsed balance to choose between a
 * selectable radio icon and a charge button. Clicks go to one optional PayTypeClickListener, which
 * is read when the click happens, so it can be set or replaced at any time.
 */
package com.zhuge

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obterex.`fun`.funbase.view.IconFontView
import com.obterex.`fun`.funpay.PayHelper
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayMethodModel

import java.math.BigDecimal

/**
 * The list is kept by reference, so callers that change payMethodModels must call
 * notifyDataSetChanged before the rows show the change.
 */
class PayUnionPayTypeAdapter(private val mContext: Context, private val payMethodModels: ArrayList<PayMethodModel>) : BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Null until setListener is called; every click handler reaches it through a safe call, so
     * clicks do nothing while it is null.
     */
    private var listener: PayTypeClickListener? = null

    override fun getItem(position: Int): Any {
        return getPayMethodModel(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return payMethodModels.size
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getCount(); getItem
     * delegates here.
     */
    fun getPayMethodModel(position: Int): PayMethodModel {
        return payMethodModels[position]
    }

    /**
     * Must cover every value getItemViewType returns, 0 through 3, because the list keeps one
     * recycled-view pool per type, indexed by that value.
     */
    override fun getViewTypeCount(): Int {
        return 4
    }

    // 1: balance, 2: see more, 3: coupon, anything else: regular pay method
    override fun getItemViewType(position: Int): Int {
        // Codes that match no case fall through to BaseAdapter's default of 0, which selects the
        // regular pay-method row.
        val payMethodModel: PayMethodModel = payMethodModels[position]
        when (payMethodModel.payMethodCode) {
            "balance_pay" -> {
                return 1
            }
            "pay_see_more" -> {
                return 2
            }
            "pay_coupon_code" -> {
                return 3
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * The list only passes back an mView that was created for the same view type, which is why the
     * tag cast in each branch matches the holder class that branch creates.
     */
    override fun getView(position: Int, mView: View?, parent: ViewGroup): View? {
        var payTypeHolder: PayTypeViewHolder? = null
        var view = mView

        // Only the holder for this row's type gets assigned; the other three stay null.
        var couponHolder: CouponViewHolder? = null
        var seeMoreHolder: SeeMoreViewHolder? = null
        var balanceHolder: BalancePayViewHolder? = null

        when (getItemViewType(position)) {
            1 -> {
                // Child views are looked up once per inflated view; later binds reuse them through
                // the tag.
                if (view == null) {
                    balanceHolder = BalancePayViewHolder()
                    view = mInflater.inflate(R.layout.layout_pay_item_union_pay_type1, parent,
                            false)
                    balanceHolder.clBalance = view.findViewById(R.id.rl_pay_balance_method)
                    balanceHolder.tvBalanceAmount = view.findViewById(R.id.tv_pay_balance_amount)
                    balanceHolder.spaceView6 = view.findViewById(R.id.view_pay_space_6)
                    balanceHolder.tvAmountStillNeed = view.findViewById(R.id.tv_pay_amount_still_need)
                    balanceHolder.tvBalanceCharge = view.findViewById(R.id.tv_pay_balance_to_charge)
                    balanceHolder.balancePayGapView = view.findViewById(R.id.view_pay_balance_pay_gap)
                    balanceHolder.balanceMethodChecked = view.findViewById(R.id.ico_pay_balance_method_check)
                    view.tag = balanceHolder
                } else {
                    balanceHolder = view.tag as BalancePayViewHolder
                }

                val payMethodModel: PayMethodModel = payMethodModels[position]
                // Shows the parsed balance, formatted to two fixed decimals, in the balance amount
                // text.
                balanceHolder.tvBalanceAmount.text = String.format(getString(R.string.str_pay_cashier_balance_amount), CommonUtils.formatTwoDecimalsFixed((CommonUtils.parseDoubleSafe(payMethodModel.balanceAmount))))

                val orderAmount: BigDecimal = BigDecimal.valueOf(payMethodModel.orderAmount)
                val couponAmount: BigDecimal = BigDecimal.valueOf(payMethodModel.couponAmount)
                // This is the amount left to pay after the coupon; for example, orderAmount 100
                // and couponAmount 20 give 80. BigDecimal.valueOf works from each double's decimal
                // string form, so a value such as 0.1 subtracts without binary noise.
                val useAmount: BigDecimal = orderAmount.subtract(couponAmount)
                val balanceAmount: BigDecimal = BigDecimal.valueOf(CommonUtils.parseDoubleSafe(payMethodModel.balanceAmount))
                // If the balance covers useAmount, for example 80 against a balance of 100, the
                // row is selectable and shows a radio icon colored by isCheck. Otherwise the radio
                // is hidden and the charge button appears instead.
                if (useAmount.compareTo(balanceAmount) <= 0) {
                    balanceHolder.balanceMethodChecked.visibility = View.VISIBLE
                    balanceHolder.tvBalanceCharge.visibility = View.GONE
                    balanceHolder.balanceMethodChecked.setIconText(getString(if (payMethodModel.isCheck) R.string.icon_font_radio_check else R.string.icon_font_radio_un_check))
                    balanceHolder.balanceMethodChecked.setTextColor(getColor(if (payMethodModel.isCheck) R.color.yellow_e0ae01 else R.color.gray_afb2bb))
                } else {
                    balanceHolder.balanceMethodChecked.visibility = View.GONE
                    balanceHolder.tvBalanceCharge.visibility = View.VISIBLE
                    // isBalancePayFirst only changes the charge button's background and text
                    // color, not whether the button is shown.
                    if (payMethodModel.isBalancePayFirst) {
                        balanceHolder.tvBalanceCharge.background = getDrawable(R.drawable.bg_pay_balance_charge_btn_selector)
                        balanceHolder.tvBalanceCharge.setTextColor(getColor(R.color.yellow_795600))
                    } else {
                        balanceHolder.tvBalanceCharge.background = getDrawable(R.drawable.bg_base_yellow_without_solid_btn)
                        balanceHolder.tvBalanceCharge.setTextColor(getColor(R.color.yellow_e0ae01))
                    }
                }

                // Repeats the comparison above to drive the still-needed line. With useAmount 80
                // and balance 50, it shows the difference of 30 and hides the spacer; when the
                // balance is enough, the spacer stands in for the line.
                if (useAmount.compareTo(balanceAmount) > 0) {
                    balanceHolder.spaceView6.visibility = View.GONE
                    balanceHolder.tvAmountStillNeed.visibility = View.VISIBLE
                    balanceHolder.tvAmountStillNeed.text = String.format(getString(R.string.str_pay_cashier_amount_still_need),
                            useAmount.subtract(BigDecimal.valueOf(CommonUtils.parseDoubleSafe(payMethodModel.balanceAmount))))
                } else {
                    balanceHolder.spaceView6.visibility = View.VISIBLE
                    balanceHolder.tvAmountStillNeed.visibility = View.GONE
                }
                // Listeners are reassigned on every bind, so a recycled view reports its current
                // position rather than the one from its first bind.
                balanceHolder.tvBalanceCharge.setOnClickListener {
                    listener?.onBalanceChargeClick(position)
                }
                balanceHolder.clBalance.setOnClickListener {
                    listener?.onPayMethodClick(position)
                }
                // The gap below the row is hidden only when this entry is the last in the list.
                balanceHolder.balancePayGapView.visibility = if (position == payMethodModels.size - 1) View.GONE else View.VISIBLE
            }
            2 -> {
                if (null == view) {
                    seeMoreHolder = SeeMoreViewHolder()
                    view = mInflater.inflate(R.layout.layout_pay_item_union_pay_type2, parent,
                            false)
                    seeMoreHolder.tvSeeMorePayType = view.findViewById(R.id.tv_pay_see_more_pay_type)
                    view.tag = seeMoreHolder
                } else {
                    seeMoreHolder = view.tag as SeeMoreViewHolder
                }
                // The see-more row has no data of its own to bind; it only forwards taps.
                seeMoreHolder.tvSeeMorePayType.setOnClickListener {
                    listener?.onSeeMoreClick()
                }
            }
            3 -> {
                if (null == view) {
                    couponHolder = CouponViewHolder()
                    view = mInflater.inflate(R.layout.layout_pay_item_union_pay_coupon, parent,
                            false)
                    couponHolder.clCoupon = view.findViewById(R.id.cl_pay_coupon)
                    couponHolder.tvPayCoupon = view.findViewById(R.id.tv_pay_coupon)

                    view.tag = couponHolder
                } else {
                    couponHolder = view.tag as CouponViewHolder
                }
                // The coupon text comes straight from the model.
                couponHolder.tvPayCoupon.text = payMethodModels[position].couponText
                // Compares the text with the localized no-usable-coupon resource string. Only an
                // exact match gets the gray color; any other text is shown in red.
                if (getString(R.string.str_pay_no_usable_coupon) == payMethodModels[position].couponText) {
                    couponHolder.tvPayCoupon.setTextColor(getColor(R.color.gray_787878))
                } else {
                    couponHolder.tvPayCoupon.setTextColor(getColor(R.color.red_f40000))
                }
                // The whole coupon row is the click target, and the callback carries no position.
                couponHolder.clCoupon.setOnClickListener {
                    listener?.onCouponClick()
                }
            }
            else -> {
                if (null == view) {
                    payTypeHolder = PayTypeViewHolder()
                    view = mInflater.inflate(R.layout.layout_pay_item_union_pay_type, parent,
                            false)
                    payTypeHolder.rlUnionPayType = view.findViewById(R.id.rl_pay_item_union_pay_type)
                    payTypeHolder.icoPayType = view.findViewById(R.id.ico_pay_type)
                    payTypeHolder.ivUnionPay = view.findViewById(R.id.iv_pay_union)
                    payTypeHolder.tvPayType = view.findViewById(R.id.tv_pay_type)
                    payTypeHolder.ivUnionPayLogo = view.findViewById(R.id.iv_pay_union_logo)
                    payTypeHolder.icoPayTypeCheck = view.findViewById(R.id.ico_pay_type_check)
                    payTypeHolder.payTypeGapLine = view.findViewById(R.id.view_pay_type_gap_line)
                    view.tag = payTypeHolder
                } else {
                    payTypeHolder = view.tag as PayTypeViewHolder
                }
                val payMethodModel: PayMethodModel = payMethodModels[position]
                // Chooses between the icon-font glyph and the two image views for each recognized
                // code. A code that matches no case changes none of these three views.
                when (payMethodModel.payMethodCode) {
                    "balance_pay" -> {
                        payTypeHolder.icoPayType.visibility = View.VISIBLE
                        payTypeHolder.ivUnionPay.visibility = View.GONE
                        payTypeHolder.icoPayType.setIconText(getString(R.string.icon_font_purse))
                        payTypeHolder.icoPayType.setTextColor(getColor(R.color.yellow_ff373d))
                        payTypeHolder.ivUnionPayLogo.visibility = View.GONE
                    }
                    "unionpay_weixin", "WEIXIN_APP" -> {
                        payTypeHolder.icoPayType.visibility = View.VISIBLE
                        payTypeHolder.ivUnionPay.visibility = View.GONE
                        payTypeHolder.icoPayType.setIconText(getString(R.string.icon_font_wechat))
                        payTypeHolder.icoPayType.setTextColor(getColor(R.color.green_50b674))
                        payTypeHolder.ivUnionPayLogo.visibility = View.GONE
                    }
                    "unionpay_alipay" -> {
                        payTypeHolder.icoPayType.visibility = View.VISIBLE
                        payTypeHolder.ivUnionPay.visibility = View.GONE
                        payTypeHolder.icoPayType.setIconText(getString(R.string.icon_font_ali_pay))
                        payTypeHolder.icoPayType.setTextColor(getColor(R.color.blue_1aaceb))
                        payTypeHolder.ivUnionPayLogo.visibility = View.GONE
                    }
                    "unionpay_quick_pass" -> {
                        payTypeHolder.icoPayType.visibility = View.GONE
                        payTypeHolder.ivUnionPay.visibility = View.VISIBLE
                        payTypeHolder.ivUnionPayLogo.visibility = View.VISIBLE
                    }
                }
                // The label comes from PayHelper for every code, whether or not it matched a case
                // above.
                payTypeHolder.tvPayType.text = PayHelper.getPayChannelName(payMethodModel.payMethodCode)

                // The radio glyph and its color follow isCheck, using the same pair of strings and
                // colors as the balance row.
                payTypeHolder.icoPayTypeCheck.setIconText(getString(if (payMethodModel.isCheck) R.string.icon_font_radio_check else R.string.icon_font_radio_un_check))
                payTypeHolder.icoPayTypeCheck.setTextColor(getColor(if (payMethodModel.isCheck) R.color.yellow_e0ae01 else R.color.gray_afb2bb))
                // As in the balance row, the divider is hidden only on the last entry.
                payTypeHolder.payTypeGapLine.visibility = if (position == payMethodModels.size - 1) View.GONE else View.VISIBLE
                // Taps anywhere on the row report the position captured at this bind.
                payTypeHolder.rlUnionPayType.setOnClickListener {
                    listener?.onPayMethodClick(position)
                }
            }
        }

        return view
    }

    /**
     * Resolves against mContext's resources; getColor and getDrawable delegate to CommonUtils with
     * the same context.
     */
    fun getString(id: Int): String {
        return mContext.resources.getString(id)
    }

    fun getColor(id: Int): Int {
        return CommonUtils.getColor(mContext, id)
    }

    fun getDrawable(id: Int): Drawable? {
        return CommonUtils.getDrawable(mContext, id)
    }

    /**
     * Replaces any previous listener; passing null makes later clicks do nothing.
     */
    fun setListener(listener: PayTypeClickListener?) {
        this.listener = listener
    }

    /**
     * In each holder, getView assigns every lateinit field right after inflation and before
     * storing the holder in the tag, so a holder read back from a tag has all fields set.
     */
    private class PayTypeViewHolder {
        lateinit var rlUnionPayType: RelativeLayout
        lateinit var icoPayType: IconFontView
        lateinit var ivUnionPay: ImageView
        lateinit var tvPayType: TextView
        lateinit var ivUnionPayLogo: ImageView
        lateinit var icoPayTypeCheck: IconFontView
        lateinit var payTypeGapLine: View
    }

    private class CouponViewHolder {
        lateinit var clCoupon: ConstraintLayout
        lateinit var tvPayCoupon: TextView
    }

    private class BalancePayViewHolder {
        lateinit var clBalance: ConstraintLayout
        lateinit var tvBalanceAmount: TextView
        lateinit var spaceView6: View
        lateinit var tvAmountStillNeed: TextView
        lateinit var tvBalanceCharge: TextView
        lateinit var balancePayGapView: View
        lateinit var balanceMethodChecked: IconFontView
    }

    private class SeeMoreViewHolder {
        lateinit var tvSeeMorePayType: TextView
    }

    /**
     * The position passed to onPayMethodClick and onBalanceChargeClick is the adapter position
     * captured when the row was last bound. onSeeMoreClick and onCouponClick carry no position.
     */
    interface PayTypeClickListener {
        fun onSeeMoreClick()

        fun onPayMethodClick(position: Int)

        fun onCouponClick()

        fun onBalanceChargeClick(position: Int)
    }
}
