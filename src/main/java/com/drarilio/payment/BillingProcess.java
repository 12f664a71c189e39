/*
 * Drives one in-app purchase as a chain of steps posted to a Handler: fetch payment info from the
 * game server, set up the billing helper and query owned items, create a server order, launch the
 * store purchase, have the server verify it, then consume it (non-subscriptions only) and report
 * to the listener. Server replies arrive through the ConnectEngine listener and are stored in
 * currentAPI and currentConnectResult. A runnable on the UI thread then picks the next step from
 * which API answered. Order, server and role IDs are saved before verification and cleared on
 * completion, so an owned non-subscription item found at query time is verified with the saved IDs
 * instead of being bought again.
 */
package com.drarilio.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.googleBilling.IabException;
import com.drarilio.googleBilling.IabHelper;
import com.drarilio.googleBilling.IabResult;
import com.drarilio.googleBilling.Inventory;
import com.drarilio.googleBilling.Purchase;
import com.drarilio.googleBilling.SkuDetails;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.login.Storage;
import com.drarilio.network.ConnectEngine;
import com.drarilio.tool.AppLaunch;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.MessageDialogBuilder;
import com.drarilio.tool.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingProcess
{
    private final String TAG = "BillingPage";

    private Activity activity;

    private CustomProgressDialog progressDialog;
    private MessageDialogBuilder messageDialogBuilder;
    private MessageDialogBuilder.MessageDialog messageDialog;

    private PurchaseCompleteListener purchaseCompleteListener;

    private IabHelper iabHelper;
    /**
     * Store purchase being verified and consumed; set from the inventory query when restoring, or
     * from the purchase result for a new buy.
     */
    private Purchase purchase;

    /**
     * Passed to launchPurchaseFlow to tag the store purchase request.
     */
    private int requestCode;
    private boolean isSubscription;
    /**
     * True when the query found an owned non-subscription item; it sends the order reply to
     * verification instead of purchase, and adds a restore notice on success.
     */
    private boolean redoPrevious;

    /**
     * Set only by extraTrace; when true, trackPurchase also sends a custom event named eventName.
     */
    private boolean isTraceEnable;
    private String eventName;

    /**
     * Key taken from the payment info reply and given to the IabHelper constructor.
     */
    private String publicKey;

    private String productID;
    private String productPrice;
    /**
     * Server order ID, either from the order reply or loaded from Storage when restoring; empty
     * means no order exists yet.
     */
    private String orderID;
    private String serverID;
    private String roleID;

    /**
     * Store order ID and token of the purchase, sent to the server for verification.
     */
    private String transactionID;
    private String transactionToken;
    
    /**
     * Steps of the flow; each constant's ordinal is used as the Handler message code, and
     * handleMessage maps msg.what back through values().
     */
    private enum TransctionFlow {
        MSG_GET_PAYMENT_INFO,
        MSG_QUERY,
        MSG_CREATE_ORDER,
        MSG_PURCHASE,
        MSG_VERIFY,
        MSG_CONSUME,
        MSG_SUCCESS,
        MSG_FAILED,
        MSG_CANCEL
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * constructs BillingProcess; steps run there one message at a time.
     */
    private Handler flowHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch( TransctionFlow.values()[msg.what] )
            {
                case MSG_GET_PAYMENT_INFO:
                    // The progress dialog opens on the first step and stays up until consume,
                    // success, failure or cancel dismisses it.
                    showProgressDialog();
                    // The reply comes back through onConnectCompleteListener as GET_PAYMENT_INFO.
                    ConnectEngine.getInstance(activity).getPaymentInfo("1");
                    break;

                case MSG_QUERY:
                    checkQuery();
                    break;

                case MSG_CREATE_ORDER:
                    // Requests a server order for the current user and productPrice; the reply
                    // arrives as GET_PAYMENT_ORDER_ID.
                    ConnectEngine.getInstance(activity).getPaymentOrderID(DrariLioInfo.getInstance().getUserID(), productPrice, "TWD", "1", "", "");
                    break;

                case MSG_PURCHASE:
                    startPurchace(productID);
                    break;

                case MSG_VERIFY:
                    // The VERIFY_TRANSACTION reply then either completes a subscription or moves
                    // on to consume.
                    ConnectEngine.getInstance(activity).verifyTransaction(orderID, serverID, roleID,
                        productID, transactionID, transactionToken);
                    break;

                case MSG_CONSUME:
                    dismissProgressDialog();

                    try
                    {
                        // The consume result arrives in consumeFinishedListener; if another async
                        // operation is already running on the helper, the call throws and the flow
                        // ends as a failure.
                        iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                        showErrorMsg("", e.toString());
                    }

                    break;

                // purchaseCompleteListener must have been set through setOncompleteListener before
                // any terminal step is reached.
                case MSG_SUCCESS:
                    dismissProgressDialog();
                    purchaseCompleteListener.Sucess();
                    break;

                case MSG_FAILED:
                    dismissProgressDialog();
                    purchaseCompleteListener.Fail();
                    break;

                case MSG_CANCEL:
                    dismissProgressDialog();
                    purchaseCompleteListener.Cancel();
                    break;

                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Registers this instance's connect listener on the shared ConnectEngine, so server replies
     * for the whole flow come back here.
     */
    public BillingProcess(Activity activity)
    {
        this.activity = activity;

        ConnectEngine.getInstance(activity).setOnCompleteListener(onConnectCompleteListener);
    }

    public BillingProcess setPlayerInfo(String serverID, String roleID)
    {
        this.serverID = serverID;
        this.roleID = roleID;

        return this;
    }

    public BillingProcess setProductInfo(String productID, String productPrice)
    {
        this.productID = productID;
        this.productPrice = productPrice;

        return this;
    }

    /**
     * Null until the payment info reply has arrived and created the helper.
     */
    public IabHelper getIabHelper() 
    {
        return iabHelper;
    }

    public BillingProcess extraTrace(String eventName)
    {
        isTraceEnable = true;
        this.eventName = eventName;

        return this;
    }

    public BillingProcess setOncompleteListener(PurchaseCompleteListener purchaseCompleteListener)
    {
        this.purchaseCompleteListener = purchaseCompleteListener;

        return this;
    }

    /**
     * productID must already be set, because the payment info reply compares it against the
     * server's item list.
     */
    public void executePayment(int requestCode)
    {
        this.requestCode = requestCode;
        flowHandler.sendEmptyMessage(TransctionFlow.MSG_GET_PAYMENT_INFO.ordinal());
    }

    /**
     * onSuccess stores the API and reply in fields and runs runnable on the UI thread; onError
     * ends the flow at once through showErrorMsg, with the server's error code attached.
     */
    private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener()
    {
        @Override
        public void onSuccess(ConnectEngine.API api, JSONObject content)
        {
            currentAPI = api;
            currentConnectResult = content;

            activity.runOnUiThread(runnable);
        }

        @Override
        public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error error)
        {
            showErrorMsg(error.getErrorCode(), error.getErrorMessage());
        }
    };

    private ConnectEngine.API currentAPI;
    private JSONObject currentConnectResult;

    /**
     * Chooses the next step from which API answered; replies from any other API are ignored here.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(currentAPI == ConnectEngine.API.GET_PAYMENT_INFO)
            {
                publicKey = currentConnectResult.optString("pubkey");

                // A new helper is created on every payment info reply, before the product is
                // checked.
                iabHelper = new IabHelper(activity, publicKey);

                JSONArray itemList = currentConnectResult.optJSONArray("itemList");

                if(itemList != null)
                {
                    if(CONST.DEBUG)
                    {
                        Log.d(TAG, "itemList : " + itemList.toString());
                    }

                    boolean isProductlegal = false;

                    // Case-insensitive search of the server's item list for productID, skipping
                    // null entries. Example: productID "Gem_100" matches an entry whose productid
                    // is "gem_100", and a subscription value of "1" on that entry marks the
                    // purchase as a subscription.
                    for(int index = 0; index < itemList.length(); index++)
                    {
                        JSONObject productInfo = (JSONObject)itemList.opt(index);

                        if(productInfo == null)
                        {
                            continue;
                        }

                        String onlineID = productInfo.optString("productid");

                        if(productID.equalsIgnoreCase(onlineID))
                        {
                            isSubscription = "1".equalsIgnoreCase(productInfo.optString("subscription"));
                            isProductlegal = true;
                            break;
                        }
                    }

                    // A product the server does not list ends the flow as a failure before the
                    // store is involved.
                    if(isProductlegal)
                    {
                        flowHandler.sendEmptyMessage(TransctionFlow.MSG_QUERY.ordinal());
                    }
                    else
                    {
                        if(CONST.DEBUG)
                        {
                            Log.e(TAG, "Illegal product ID : " + productID);
                        }
                        showErrorMsg("", Utilities.getString(activity, "billing_can_not_puchase_product"));
                    }
                }
            }
            else if(currentAPI == ConnectEngine.API.GET_PAYMENT_ORDER_ID)
            {
                orderID = currentConnectResult.optString("orderid");

                // optString returns "" when the key is missing, so a reply without orderid fails
                // the flow here.
                if(!orderID.isEmpty())
                {
                    // On restore the store purchase already exists, so the new order goes straight
                    // to verification instead of a second purchase.
                    if(redoPrevious)
                    {
                        flowHandler.sendEmptyMessage(TransctionFlow.MSG_VERIFY.ordinal());
                    }
                    else
                    {
                        flowHandler.sendEmptyMessage(TransctionFlow.MSG_PURCHASE.ordinal());
                    }
                }
                else
                {
                    showErrorMsg("", Utilities.getString(activity, "billing_order_ID_is_empty"));
                }
            }
            else if(currentAPI == ConnectEngine.API.VERIFY_TRANSACTION)
            {
                // Subscriptions are not consumed, so a verified subscription completes at once.
                if(isSubscription)
                {
                    completeTrasaction();
                }
                else
                {
                    flowHandler.sendEmptyMessage(TransctionFlow.MSG_CONSUME.ordinal());
                }
            }
        }
    };

    /**
     * Decides between restoring and buying: an owned non-subscription SKU is restored first, and
     * anything else leads to a new order.
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.i(TAG, "queryInventoryFinishedListener");

            if(CONST.DEBUG)
            {
                if(result != null)
                {
                    Log.d(TAG, "billing_query : result :" + result.toString());
                }

                if(inventory != null)
                {
                    Log.d(TAG, "billing_query :   inventory : " + inventory.toString());
                }
            }

            if(result.isFailure())
            {
                showErrorMsg("", result.getMessage());
            }
            else
            {
                List<String> skusList = inventory.getAllOwnedSkus();

                if(CONST.DEBUG)
                {
                    Log.d(TAG, "skusList : " + skusList);
                }

                if(!skusList.isEmpty())
                {
                    // An owned non-subscription item is an unfinished earlier purchase that gets restored first
                    for(int i = 0; i < skusList.size(); i++)
                    {
                        // purchase keeps the last item examined; when the loop breaks, that is the
                        // first non-subscription item.
                        purchase = inventory.getPurchase(skusList.get(i));

                        if(!purchase.getItemType().equalsIgnoreCase("subs"))
                        {
                            redoPrevious = true;
                            break;
                        }
                    }

                    if(redoPrevious)
                    {
                        productID = purchase.getSku();
                        transactionID = purchase.getOrderId();
                        transactionToken = purchase.getToken();

                        // saveOrder stores these IDs before verification, which lets a restore
                        // reuse the same server order and player. With none saved, a new order is
                        // created, and because redoPrevious is set its reply goes to verification.
                        orderID = loadOrder("KEY_OF_ORDER_ID");

                        if(orderID.isEmpty())
                        {
                            flowHandler.sendEmptyMessage(TransctionFlow.MSG_CREATE_ORDER.ordinal());
                        }
                        else
                        {
                            serverID = loadOrder("KEY_OF_SERVER_ID");
                            roleID = loadOrder("KEY_OF_ROLE_ID");

                            flowHandler.sendEmptyMessage(TransctionFlow.MSG_VERIFY.ordinal());
                        }
                    }
                    else
                    {
                        // Only subscriptions are owned, so a normal purchase follows.
                        redoPrevious = false;
                        flowHandler.sendEmptyMessage(TransctionFlow.MSG_CREATE_ORDER.ordinal());
                    }
                }
                else
                {
                    redoPrevious = false;
                    flowHandler.sendEmptyMessage(TransctionFlow.MSG_CREATE_ORDER.ordinal());
                }
            }
        }
    };

    /**
     * Handles the store's purchase result: response -1005 reports a cancel, any other failure
     * reports the store's message, and success saves the order and moves to verification.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            Log.i(TAG, "purchaseFinishedListener");

            if(CONST.DEBUG)
                if(result != null)
                {
                    Log.i(TAG, "result : " + result.toString());
                }

            if(result.isFailure())
            {
                if(result.getResponse() == 7)
                {
                    showErrorMsg("", result.getMessage());
                }
                else if(result.getResponse() == -1005)
                {
                    flowHandler.sendEmptyMessage(TransctionFlow.MSG_CANCEL.ordinal());
                }
                else
                {
                    showErrorMsg("", result.getMessage());
                }
            }
            else
            {
                // Saved before verification, so that if verify or consume does not finish, a later
                // query can restore this purchase with the same order, server and role.
                saveOrder();

                purchase = info;
                productID = purchase.getSku();
                transactionID = purchase.getOrderId();
                transactionToken = purchase.getToken();

                flowHandler.sendEmptyMessage(TransctionFlow.MSG_VERIFY.ordinal());
            }
        }
    };

    /**
     * A successful consume completes the transaction; a failed one reports the store's message.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            Log.i(TAG, "consumeFinishedListener");

            if(CONST.DEBUG)
                Log.d(TAG, "result :" + result);

            if(result.isSuccess())
            {
                completeTrasaction();
            }
            else
            {
                showErrorMsg("", result.getMessage());
            }
        }
    };

    /**
     * Setup must succeed before the inventory query; both run asynchronously and report through
     * callbacks.
     */
    private void checkQuery()
    {
        Log.i(TAG, "checkQuery");

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if(CONST.DEBUG)
                    Log.d(TAG, result.toString());

                if(result.isSuccess())
                {
                    try
                    {
                        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                        showErrorMsg("", e.toString());
                    }
                }
                else
                {
                    Log.e(TAG, result.getMessage() != null ? result.getMessage() : "Set up failed");
                    showErrorMsg("", result.getMessage());
                }
            }
        });
    }

    /**
     * The store result is delivered to purchaseFinishedListener; an async operation already in
     * progress ends the flow as a failure.
     */
    private void startPurchace(String productID)
    {
        Log.i(TAG, "startPurchace");

        if(CONST.DEBUG)
        {
            Log.d(TAG, "Product ID : " + productID);
        }

        try
        {
            iabHelper.launchPurchaseFlow(activity, productID, requestCode, purchaseFinishedListener);
        }
        catch(IabHelper.IabAsyncInProgressException e)
        {
            e.printStackTrace();
            showErrorMsg("", e.toString());
        }
    }

    /**
     * Clears the saved order so a later query will not restore it again, records analytics, then
     * reports success. On a restore, an extra notice dialog is also shown.
     */
    private void completeTrasaction()
    {
        clearOrder();

        trackPurchase();

        flowHandler.sendEmptyMessage(TransctionFlow.MSG_SUCCESS.ordinal());

        if(redoPrevious)
        {
            new MessageDialogBuilder(activity).setMessage(Utilities.getString(activity, "billing_restore_transaction_successfully")).build().show();
        }
    }

    /**
     * Looks up the product's store price and currency with an inventory query and sends them to
     * AppLaunch. When tracing is on, the same price goes out as both af_price and af_revenue under
     * eventName. A query failure only shows a toast; completeTrasaction still reports success.
     */
    private void trackPurchase()
    {
        List<String> items = new ArrayList<String>();
        items.add(productID);

        try
        {
            // The same one-item list is passed as both the item and the subscription SKU list, so
            // details are fetched whichever type the product is.
            Inventory inventory = iabHelper.queryInventory(true, items, items);
            SkuDetails productDetails = inventory.getSkuDetails(productID);
            
            String price = productDetails.getPrice();
            String currency = productDetails.getPriceCurrencyCode();

            AppLaunch.getInstance(activity).trackPurchase(activity, productID, price, currency);
            
            if(isTraceEnable)
            {
                HashMap<String, Object> customParameters = new HashMap<String, Object>();
                customParameters.put("af_price", price);
                customParameters.put("af_revenue", price);
                
                AppLaunch.getInstance(activity).trackCustomEvent(activity, eventName, customParameters, null);
            }
        }
        catch(IabException e)
        {
            Toast.makeText(activity, "Analysis error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All error paths in this class end here. It posts MSG_FAILED, which dismisses the progress
     * dialog and calls Fail, then shows the message on the UI thread. A non-empty code is
     * appended, so message "Timeout" with code "503" becomes "Timeout(Code:503)".
     */
    private void showErrorMsg(final String errorCode, final String errorMessage)
    {
        flowHandler.sendEmptyMessage(TransctionFlow.MSG_FAILED.ordinal());

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String message = errorMessage;

                if(!"".equals(errorCode))
                {
                    message = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
                }

                // The builder is created once and reused for later errors.
                if(messageDialogBuilder == null)
                {
                    messageDialogBuilder = new MessageDialogBuilder(activity);
                }

                messageDialog = messageDialogBuilder
                    .setMessage(message)
                    .build()
                    .show();
            }
        });
    }

    /**
     * Fixed keys mean only one pending order is kept; each new successful purchase overwrites the
     * previous one.
     */
    private void saveOrder()
    {
        Storage.getInstance().saveData(activity, "KEY_OF_ORDER_ID", orderID);
        Storage.getInstance().saveData(activity, "KEY_OF_SERVER_ID", serverID);
        Storage.getInstance().saveData(activity, "KEY_OF_ROLE_ID", roleID);
    }

    private String loadOrder(String key)
    {
        return Storage.getInstance().loadStringData(activity, key);
    }

    private void clearOrder()
    {
        Storage.getInstance().clear(activity, "KEY_OF_ORDER_ID");
        Storage.getInstance().clear(activity, "KEY_OF_SERVER_ID");
        Storage.getInstance().clear(activity, "KEY_OF_ROLE_ID");
    }

    private void showProgressDialog()
    {
        // Built once and set not cancelable, so the user cannot dismiss it while a step is
        // running.
        if(progressDialog == null)
        {
            progressDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Executing purchase procedure");
        }

        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }
}
