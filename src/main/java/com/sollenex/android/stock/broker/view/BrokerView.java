/*
 * Shows up to five broker rows per side, taking levels from StockBrokerDataManager and turning
 * codes into names with BrokerNameMappingManager. A BrokerQueue is handled only when its title
 * equals the quote symbol, and the handled event is removed from the sticky store. When the
 * event's visible flag is false, the first buy or sell TradeBroker it carries is merged into the
 * manager's shared 20-level tables, and only the sides it carries are redrawn. When the flag is
 * true, the event's own lists are shown as given and both sides are redrawn. Rendering gives each
 * broker of a level its own row, and only the first row of a level shows the level label.
 */
package com.sollenex.android.stock.broker.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.broker.manager.BrokerNameMappingManager;
import com.sollenex.android.stock.broker.manager.StockBrokerDataManager;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.model.TradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Five buy bars and five sell bars of broker codes and names. They are filled from sticky
 * BrokerQueue events on the main thread, for the symbol of the quote set through setQuoteData.
 */
public class BrokerView extends LinearLayout {

    private TextView brokerMoreButton;

    private View brokerMoreContainer;

    /**
     * Each view loads its own copy of the code-to-name map from the asset in the constructor.
     */
    private BrokerNameMappingManager brokerNameManager = new BrokerNameMappingManager();

    private ViewGroup buyItemsViewContainer;

    private ViewGroup sellItemsViewContainer;

    /**
     * A single drawable instance is the background of every buy level label, so a color filter on
     * it recolors all of those labels at once.
     */
    private Drawable buyIndicatorDrawable;

    private Drawable sellIndicatorDrawable;

    private BrokerMoreListener brokerMoreClickListener;

    //经纪商数据
    private List<TradeBroker> buyBrokerList;

    /**
     * Holds either the manager's shared sell table (push path) or the event's own list (HTTP
     * path), whichever the last matching event set.
     */
    private List<TradeBroker> sellBrokerList;

    /**
     * While this is null, or when an event's title differs from its symbol, the event is left
     * sticky and nothing is shown.
     */
    private StockQuote quote;

    private Context context;

    private View containerView;

    public BrokerView(Context context) {
        this(context, null);
    }

    public BrokerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrokerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // The drawables are loaded before initView because addBrokerItem sets them as label
        // backgrounds.
        buyIndicatorDrawable = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellIndicatorDrawable = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        // The name map is filled before any event can render, because rendering looks names up.
        brokerNameManager.initBrokerNameList();
        initView();
        setListener();
    }

    /*****
     * 经纪商表格
     */

    private void initView(){
        // The bar layout is inflated without a parent and then added, so the containers can be
        // found through this view afterwards.
        containerView = inflate(context,R.layout.broker_bar,null);
        addView(containerView);
        brokerMoreButton = (TextView)containerView.findViewById(R.id.broker_more_button);
        brokerMoreContainer = containerView.findViewById(R.id.broker_button_wraper);
        brokerMoreButton.setText("\u4e09");
        addBrokerItem();
    }

    /***
     * 添加5档左右颜色的标志，代码和名字
     */
    private void addBrokerItem(){
        buyItemsViewContainer = (ViewGroup)findViewById(R.id.buy_broker_container);

        sellItemsViewContainer = (ViewGroup)findViewById(R.id.sell_broker_container);

        // Rows are built only while the buy container is empty. Five rows per side are created,
        // each with its level from 1 to 5 and its side's color, and rendering later reuses them by
        // index.
        if(buyItemsViewContainer.getChildCount() == 0){
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View item;
            View sellItem;

            for(int i = 0; i < 5 ;i++){
                item = layoutInflater.inflate(R.layout.broker_item,buyItemsViewContainer,false);

                sellItem = layoutInflater.inflate(R.layout.broker_item,sellItemsViewContainer,false);
                String level = String.valueOf(i + 1);
                TextView levelView = (TextView)item.findViewById(R.id.broker_level);
                TextView sellLevelView = (TextView)sellItem.findViewById(R.id.broker_level);

                levelView.setText(level);
                sellLevelView.setText(level);

                levelView.setBackgroundDrawable(buyIndicatorDrawable);
                sellLevelView.setBackgroundDrawable(sellIndicatorDrawable);

                buyItemsViewContainer.addView(item);
                sellItemsViewContainer.addView(sellItem);

            }
        }
    }

    private void setListener(){

        // The button and its wrapper both forward clicks to the listener, which may be unset.
        brokerMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(brokerMoreClickListener !=  null){
                    brokerMoreClickListener.onClickBrokerMore();
                }
            }
        });

         brokerMoreContainer.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                 if(brokerMoreClickListener !=  null){
                     brokerMoreClickListener.onClickBrokerMore();
                 }
             }
         });
    }

    /**
     * Tints the shared indicator drawables with SRC_ATOP, so the new color covers the opaque parts
     * of every label already using them.
     */
    public void setBrokerIndicatorViewBg(int buyBgColor, int sellBgColor){
        buyIndicatorDrawable.setColorFilter(new PorterDuffColorFilter(buyBgColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicatorDrawable.setColorFilter(new PorterDuffColorFilter(sellBgColor, PorterDuff.Mode.SRC_ATOP));

    }

    public void setBrokerMoreClickListener(BrokerMoreListener listener){
        brokerMoreClickListener = listener;
    }

    /**
     * Set this before the matching sticky event is handled; an event stays sticky until its title
     * matches the symbol.
     */
    public void setQuoteData(StockQuote quote){
         this.quote = quote;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second registration, which EventBus rejects, because
        // onWindowVisibilityChanged registers as well.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After unregistering, a later registration gets any sticky BrokerQueue still held,
        // delivered right away.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Because the subscription is sticky, the latest BrokerQueue posted before registration is
     * delivered when the view registers, and it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateBrokerList(BrokerQueue brokerEvent){

        //进行数据的更新，并进行通知更新UI
        if( (brokerEvent.brokersBuy != null || brokerEvent.brokersSell != null) && (quote != null && TextUtils.equals(quote.symbol,brokerEvent.title))){

            //移除粘性事件
            EventBus.getDefault().removeStickyEvent(brokerEvent);

            //本地数据和Push接收更新
            if (!brokerEvent.visible) {
                // Only the first TradeBroker of each side is merged. The manager returns its whole
                // table, so the view then shows all levels with this one replaced.
                if(brokerEvent.brokersBuy != null && brokerEvent.brokersBuy.size() > 0){
                    buyBrokerList = StockBrokerDataManager.getInstance().updatePushBuyBroker(brokerEvent.brokersBuy.get(0));
                }


                if(brokerEvent.brokersSell != null && brokerEvent.brokersSell.size() > 0){
                    sellBrokerList = StockBrokerDataManager.getInstance().updatePushSellBroker(brokerEvent.brokersSell.get(0));
                }
            }else{
                //http请求数据类型
                buyBrokerList = brokerEvent.brokersBuy;
                // On the HTTP path the event's lists replace the references, so the view stops
                // showing the manager tables until the next push.
                sellBrokerList = brokerEvent.brokersSell;
            }

            // A push renders each side it carries.
            if(!brokerEvent.visible){
                // Only the sides the push carried are redrawn; the rows of the other side stay as
                // they were.
                if(brokerEvent.brokersBuy != null && brokerEvent.brokersBuy.size() > 0){
                    renderBuyBrokerView();
                }
                if(brokerEvent.brokersSell != null && brokerEvent.brokersSell.size() > 0){
                    renderSellBrokerView();
                }
            }else{
                //线性渲染
                //UI更新
                renderBuyBrokerView();

                renderSellBrokerView();

            }
        }
    }

    //渲染买经纪商数据
    private void renderBuyBrokerView(){
        // Rows are blanked first so that rows past the data end up empty; level labels and colors
        // stay as last set.
        clearBrokerItems(buyItemsViewContainer);
        if(buyBrokerList != null && buyBrokerList.size() > 0){
            TradeBroker  tradeItemVO;
            List<TradeBroker.BrokerTradeItem> tradeItemList;
            // index counts rows used. Example: if level 1 has brokers A, B and C and level 2 has
            // none, row 0 shows level 1 with A, rows 1 and 2 show B and C without a label, row 3
            // shows level 2 with --, and row 4 takes level 3. The loop stops once five rows are
            // used.
            int index = 0;//要渲染的bar index[0-4]

            for(int i = 0; i < buyBrokerList.size();i++ ){
                if(index >= 5){
                    break;
                }
                tradeItemVO = buyBrokerList.get(i);
                tradeItemList = tradeItemVO.tradeItems;
                //渲染多个子数据渲染
                if(tradeItemList != null && tradeItemList.size() > 0) {
                    for (int j = 0; j < tradeItemList.size(); j++) {

                        // The child count check drops brokers of a level that do not fit in the
                        // remaining rows.
                        if(buyItemsViewContainer.getChildCount() > index) {
                            if (j == 0) {
                                setBrokerItemData(buyItemsViewContainer.getChildAt(index),tradeItemVO.level, tradeItemList.get(j).broker, true,true);
                            } else {
                                setBrokerItemData(buyItemsViewContainer.getChildAt(index),tradeItemVO.level, tradeItemList.get(j).broker, false,true);
                            }
                            index++;
                        }

                    }
                }else{
                    setBrokerItemData(buyItemsViewContainer.getChildAt(index),tradeItemVO.level, "--", true,true);
                    index++;
                }

            }
        }
    }


    //渲染卖数据
    private void renderSellBrokerView(){
        clearBrokerItems(sellItemsViewContainer);
        if(sellBrokerList != null && sellBrokerList.size() >0){

            TradeBroker  tradeItemVO;
            List<TradeBroker.BrokerTradeItem> tradeItemList;
            int index = 0;//要渲染的bar index[0-4]

            for(int i = 0; i < sellBrokerList.size();i++ ){
                if(index >= 5){
                    break;
                }
                tradeItemVO = sellBrokerList.get(i);
                tradeItemList = tradeItemVO.tradeItems;
                //渲染多个子数据渲染
                if(tradeItemList != null && tradeItemList.size() > 0) {
                    for (int j = 0; j < tradeItemList.size(); j++) {

                        if(sellItemsViewContainer.getChildCount() > index) {
                            if (j == 0) {
                                setBrokerItemData(sellItemsViewContainer.getChildAt(index),tradeItemVO.level, tradeItemList.get(j).broker, true,false);
                            } else {
                                setBrokerItemData(sellItemsViewContainer.getChildAt(index),tradeItemVO.level, tradeItemList.get(j).broker, false,false);
                            }
                            index++;
                        }

                    }
                }else {
                    // A level with no brokers takes one row and shows --, provided a row is left.
                    if(sellItemsViewContainer.getChildCount() > index) {
                        setBrokerItemData(sellItemsViewContainer.getChildAt(index),tradeItemVO.level, "--", true, false);
                        index++;
                    }
                }

            }
        }

    }


    /***
     *
     * @param tradeItemView 经纪商数据的view
     * @param level 经纪商的level
     * @param code 经纪商的code
     * @param isFirst 决策经纪商的背景色标志
     * @param isBuy true 买经纪商 false 卖经纪商
     */
    private void setBrokerItemData(View tradeItemView,int level,String code,boolean isFirst,boolean isBuy ){

        // The name is looked up by code in the loaded map; an unknown code shows -- as its name.
        String name  = (String)brokerNameManager.getBrokerNameList().get(code);

        if(TextUtils.isEmpty(name)){
            name = "--";
        }

        if(code == null){
            code = "--";
        }

        // Only the first row of a level shows the number and the side color. Further rows of that
        // level get blank text and no background, so the level reads as one block.
        String levelChainStr = isFirst ? String.valueOf(level) : "";

        //进行数据部分的更新
        TextView levelTextView = (TextView)tradeItemView.findViewById(R.id.broker_level);
        if(isFirst){
            levelTextView.setText(levelChainStr);
            if(isBuy){
                levelTextView.setBackgroundDrawable(buyIndicatorDrawable);
            }else{
                levelTextView.setBackgroundDrawable(sellIndicatorDrawable);
            }
        }else{
            levelTextView.setBackgroundDrawable(null);
            levelTextView.setText("");
        }

        TextView codeTextView = ((TextView)tradeItemView.findViewById(R.id.broker_code));
        codeTextView.setText(code);

        TextView nameTextView = ((TextView)tradeItemView.findViewById(R.id.broker_name));

        nameTextView.setText(name);
    }

    /** Empties the broker code and name of every row in the container. */
    public static void clearBrokerItems(ViewGroup container){
        // Level labels are not touched here, so each row keeps its number and color until it is
        // overwritten.
        for(int k = 0; k < container.getChildCount(); k++){
            View itemView = container.getChildAt(k);
            ((TextView)itemView.findViewById(R.id.broker_code)).setText("");
            ((TextView)itemView.findViewById(R.id.broker_name)).setText("");
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Registers again whenever the window becomes visible, guarded against double
        // registration; hiding the window does not unregister.
        if(visibility == View.VISIBLE){
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }
    }

    //点击经纪商三回调接口
    public interface BrokerMoreListener{
        /**
         * Called from both the more button and its wrapper.
         */
        void onClickBrokerMore();
    }
}
