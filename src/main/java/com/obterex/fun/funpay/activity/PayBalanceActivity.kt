/*
 * Shows the user's available balance and a paged list of balance records, which can be filtered by
 * three tabs, pulled to refresh and extended by load-more. attachContentView builds a header and
 * the list; the header holds the charge button, the balance label and amount, and the tab row.
 * Every request goes through requestPage, which sets pageIndex and passes consumptionType and that
 * page to PayRepository with a fresh BalanceRequestCallback. onContentLoaded rebuilds or extends
 * itemList, which the adapter shares, and updates the balance. The callback then ends the refresh
 * or load-more indicator that matches the request.
 */
package com.obterex.`fun`.funpay.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.obterex.`fun`.funbase.activity.BaseLoadActivity
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funbase.view.xrecyclerview.XRecyclerView
import com.obterex.`fun`.funpay.R
import com.obterex.`fun`.funpay.model.PayBalanceModel
import com.zhuge.CommonUtils
import com.zhuge.HttpResultObserver
import com.zhuge.PayBalanceAdapter
import com.zhuge.PayRepository

class PayBalanceActivity : BaseLoadActivity(), View.OnClickListener {

    /**
     * Inflated without a parent and added to the list as its header, so the charge button, balance
     * and tabs scroll together with the records.
     */
    private lateinit var headView: View
    private lateinit var chargeTextView: TextView
    private lateinit var balanceLabelView: TextView
    private lateinit var balanceAmountView: TextView
    private lateinit var tabLayout: LinearLayout
    private lateinit var balanceRecyclerView: XRecyclerView
    private lateinit var inflater: LayoutInflater
    private lateinit var adapter: PayBalanceAdapter

    /**
     * 1-based. Reset to 1 on refresh, tab change or charge return, and advanced by one on
     * load-more (and moved back when that load-more fails).
     */
    private var pageIndex: Int = 1
    /**
     * Starts empty, like the first entry of typeValues, and is replaced from typeValues on each
     * selectTab; every request sends it.
     */
    private var consumptionType: String = ""
    /**
     * Indexed by tab position, so it must stay in the same order as the tab titles built in
     * buildTabs.
     */
    private val typeValues = arrayOf("", "add", "subtract")

    /**
     * The same list object is handed to PayBalanceAdapter, so it is only cleared and appended in
     * place, never replaced. Besides records, it can hold one isNoRecord placeholder and one
     * isToFoot marker.
     */
    private val itemList = arrayListOf<PayBalanceModel.ItemData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarStyle(getColorCompat(R.color.white), true)
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.activity_pay_balance
    }

    override fun onTitleViewBound(tvBaseTitle: TextView) {
        super.onTitleViewBound(tvBaseTitle)
        setTitleBarVisibility(View.VISIBLE)
        tvBaseTitle.text = resources.getString(R.string.str_pay_my_balance)
    }

    override fun setupTitleBar() {
        super.setupTitleBar()
        setActionListener(object : BaseLoadActivity.ActionListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }
        })
    }

    override fun attachContentView(contentView: View) {
        inflater = LayoutInflater.from(this)
        headView = View.inflate(this, R.layout.layout_pay_balance_head, null)
        chargeTextView = headView.findViewById(R.id.tv_pay_balance_charge)
        balanceLabelView = headView.findViewById(R.id.tv_pay_balance_amount_label)
        balanceAmountView = headView.findViewById(R.id.tv_pay_balance_amount)
        tabLayout = headView.findViewById(R.id.ll_pay_balance_tab)

        // Must be found before buildTabs, because selectTab(0) enables load-more on it and sends
        // the first request.
        balanceRecyclerView = findViewById(R.id.rv_pay_balance_consumption)

        initViews()
        buildTabs()

        initRecyclerView()
    }

    override fun initContentView() {
        chargeTextView.setOnClickListener(this)
    }

    /**
     * Sends page 1 for the current consumptionType.
     */
    override fun onLoadStart() {
        requestPage(false)
    }

    /**
     * Page 1 replaces the list and later pages append to it. Example: with total 3 and one page of
     * 3 records, itemList.size becomes 3, load-more is turned off, and a toFoot item may follow,
     * making 4 entries.
     */
    override fun onContentLoaded(data: HttpResult<*>) {
        if (pageIndex == 1) {
            itemList.clear()
        }
        // The cast assumes the result came from requestBalanceRecords; any other data type throws
        // ClassCastException here.
        var balanceModel = data.data as PayBalanceModel
        balanceAmountView.text = CommonUtils.formatMoney(CommonUtils.parseDoubleSafe(balanceModel.availableBalance))

        var recordList = balanceModel.list
        // A null list adds nothing, so the page counts as empty.
        itemList.addAll(recordList ?: arrayListOf())

        // When nothing at all is loaded, a single item flagged isNoRecord becomes the list's only
        // entry.
        if (itemList.size == 0) {
            var noRecordItem = PayBalanceModel.ItemData()
            noRecordItem.isNoRecord = true
            itemList.add(noRecordItem)
        }
        // Once the loaded count equals the server total, load-more is turned off. A toFoot marker
        // item is appended only when CommonUtils.exceedsScreenHeight accepts the current count.
        if (balanceModel.total == itemList.size) {
            balanceRecyclerView.setLoadingMoreEnabled(false)
            if (CommonUtils.exceedsScreenHeight(this, itemList.size, 162, 526)) {
                var tailItem = PayBalanceModel.ItemData()
                tailItem.isToFoot = true
                itemList.add(tailItem)
            }
        }
        adapter.notifyDataSetChanged()
    }


    private fun initViews() {
        // createFromAsset throws if the font file is missing from assets; only the header label
        // and amount use it.
        val typeface = Typeface.createFromAsset(assets, "DIN_Alternate_Bold.ttf")

        balanceLabelView.typeface = typeface
        balanceAmountView.typeface = typeface
    }

    private fun buildTabs() {
        tabLayout.removeAllViews()

        // Titles line up with typeValues by index, so tab 1 filters with "add" and tab 2 with
        // "subtract".
        val tabsText = arrayOf("全部", "充值", "消费")
        for (i in tabsText.indices) {
            val tabView = View.inflate(this, R.layout.layout_pay_balance_consumption_tab, null)
            val tabTextView = tabView.findViewById<TextView>(R.id.tv_pay_tab)
            val tabViewLine = tabView.findViewById<View>(R.id.view_pay_tab)

            tabTextView.text = tabsText[i]
            tabViewLine.visibility = if (i == 0) View.VISIBLE else View.GONE

            tabView.setOnClickListener {
                onTabClick(it)
            }
            // The index kept in the tag is what onTabClick passes to selectTab.
            tabView.tag = i

            // Width 0 with weight 1 splits the row evenly between the tabs, each 40dp high.
            val lp = LinearLayout.LayoutParams(0, CommonUtils.dpToPx(this, 40.0))
            lp.weight = 1f
            tabView.layoutParams = lp
            tabLayout.addView(tabView)
        }
        // Highlights the first tab; onLoadStart has already sent the first page's request.
        selectTab(0, false)
    }

    /**
     * Views whose tag is not an Int are ignored.
     */
    private fun onTabClick(v: View) {
        if (v.tag is Int) {
            val index = v.tag as Int
            selectTab(index)
        }
    }

    /**
     * Restyles each tab by its position in tabLayout, which assumes every child is the inflated
     * tab layout with the title TextView first and the underline second. It then sets
     * consumptionType and turns load-more back on, because a filter that reached its total had
     * turned it off. Unless request is false, it reloads from page 1.
     */
    private fun selectTab(selectedIndex: Int, request: Boolean = true) {
        val tabChildCount = tabLayout.childCount
        for (i in 0 until tabChildCount) {
            val tabView = tabLayout.getChildAt(i) as ViewGroup
            val tabTextView = tabView.getChildAt(0) as TextView
            val tabViewLine = tabView.getChildAt(1)
            val tabTextPaint = tabTextView.paint
            if (i == selectedIndex) {
                tabTextView.setTextColor(getColorCompat(R.color.gray_3))
                tabTextPaint.isFakeBoldText = true
                tabViewLine.visibility = View.VISIBLE
            } else {
                tabTextView.setTextColor(getColorCompat(R.color.gray_949aa7))
                tabTextPaint.isFakeBoldText = false
                tabViewLine.visibility = View.GONE
            }
        }

        consumptionType = typeValues[selectedIndex]
        balanceRecyclerView.setLoadingMoreEnabled(true)
        if (request) requestPage(false)
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        balanceRecyclerView.layoutManager = linearLayoutManager

        balanceRecyclerView.setPullRefreshEnabled(true)
        balanceRecyclerView.setLoadingMoreEnabled(true)
        balanceRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Load-more is re-enabled first, because onContentLoaded turns it off once every
                // record has arrived.
                balanceRecyclerView.setLoadingMoreEnabled(true)
                requestPage(false)
            }

            override fun onLoadMore() {
                requestPage(true)
            }
        })

        balanceRecyclerView.addHeaderView(headView)
        adapter = PayBalanceAdapter(this, itemList)
        adapter.setOnItemClickListener(object : PayBalanceAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                var intent = Intent(this@PayBalanceActivity, PayBalanceDetailActivity::class.java)
                intent.putExtra("CONSUMPTION_ID", itemList[position].id)
                startActivity(intent)
            }
        })
        balanceRecyclerView.adapter = adapter
    }


    /**
     * Load-more asks for the next page and anything else asks for page 1. For example, pageIndex 2
     * becomes 3 on load-more, and if that call fails onFailure puts it back to 2. lifecycleSubject
     * must be non-null, or the !! throws.
     */
    private fun requestPage(isLoadMore: Boolean) {
        pageIndex = if (isLoadMore) pageIndex + 1 else 1
        PayRepository.getInstance().requestBalanceRecords(consumptionType, pageIndex, this.lifecycleSubject!!, BalanceRequestCallback(isLoadMore))
    }

    /**
     * Stops only the indicator that matches the request kind: the footer for load-more or the pull
     * header for refresh.
     */
    private fun finishLoadState(isLoadMore: Boolean) {
        if (isLoadMore) {
            balanceRecyclerView.loadMoreComplete()
        } else {
            balanceRecyclerView.refreshComplete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used to open PayBalanceChargeActivity, which returns RESULT_OK
        // after a finished payment, so the balance and list reload from page 1.
        if (resultCode == RESULT_OK && requestCode == 1) {
            requestPage(false)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_pay_balance_charge) {
            var intent = Intent(this@PayBalanceActivity, PayBalanceChargeActivity::class.java)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * A new instance is made for each request and carries isLoadMore. Its outcome therefore ends
     * the matching indicator and, on failure, knows whether to step pageIndex back.
     */
    inner class BalanceRequestCallback constructor(private val isLoadMore: Boolean) : HttpResultObserver<PayBalanceModel>(this@PayBalanceActivity, false) {
        override fun onSuccess(result: HttpResult<PayBalanceModel>) {
            handleResult(result)
            finishLoadState(isLoadMore)
        }

        override fun onFailure(e: Throwable) {
            super.onFailure(e)
            // A failed load-more is asked for again with the same page next time.
            if (isLoadMore) pageIndex--
            this@PayBalanceActivity.showError(null)
            // The list exists once the first page has come; only then is an indicator running.
            if (::balanceRecyclerView.isInitialized) finishLoadState(isLoadMore)
        }
    }

}
