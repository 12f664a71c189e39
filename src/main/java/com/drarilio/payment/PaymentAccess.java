/*
 * Collects product, player and listener settings, then on executePayment hands the purchase to
 * BillingProcess when the app channel is "google" (any case), and to GamePay for every other
 * channel. If no listener was set, it falls back to one that shows a plain dialog for each
 * outcome. The BillingProcess from the last Google-channel payment is kept so its billing helper
 * can be fetched.
 */
package com.drarilio.payment;

import android.app.Activity;
import android.util.Log;

import com.drarilio.gamepay.GamePay;
import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.googleBilling.IabHelper;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.tool.MessageDialogBuilder;

public class PaymentAccess
{
    private final String TAG = "PaymentAccess";

    private Activity activity;

    private PurchaseCompleteListener purchaseCompleteListener;

    private String productId;
    private String productName;
    private String productPrice;
    private String productImageUrl;
    private String serverId;
    private String roleId;

    private boolean isTraceEnable;
    private String eventName;

    /**
     * Assigned only on Google-channel payments; otherwise it stays null and getIabHelper returns
     * null.
     */
    BillingProcess billingProcess;

    public PaymentAccess(Activity activity)
    {
        this.activity = activity;
    }

    public PaymentAccess setListener(PurchaseCompleteListener purchaseCompleteListener)
    {
        this.purchaseCompleteListener = purchaseCompleteListener;

        return this;
    }

    /**
     * productName and productImageUrl reach only GamePay; BillingProcess receives just the ID and
     * price.
     */
    public PaymentAccess setProduct(String productId, String productName, String productPrice, String productImageUrl)
    {
        if(CONST.DEBUG)
        {
            Log.d(TAG, "productId : " + productId);
            Log.d(TAG, "productPrice : " + productPrice);
        }

        this.productId = productId;
        this.productName = productName;
        this.productPrice = productPrice;
        this.productImageUrl = productImageUrl;

        return this;
    }

    public PaymentAccess setPlayerInfo(String serverID, String roleID)
    {
        if(CONST.DEBUG)
        {
            Log.d(TAG, "serverID : " + serverID);
            Log.d(TAG, "roleID : " + roleID);
        }

        this.serverId = serverID;
        this.roleId = roleID;

        return this;
    }

    public IabHelper getIabHelper()
    {
        if(billingProcess != null)
        {
            return billingProcess.getIabHelper();
        }

        return null;
    }

    /**
     * Tracing is passed only to BillingProcess; the GamePay path does not receive it.
     */
    public PaymentAccess extraTrace(String eventName)
    {
        isTraceEnable = true;
        this.eventName = eventName;

        return this;
    }

    /**
     * Settings must be made before this call. Each Google-channel call builds a fresh
     * BillingProcess, which registers itself with ConnectEngine again.
     */
    public void executePayment(int requestCode)
    {
        if(purchaseCompleteListener == null)
        {
            purchaseCompleteListener = defaultPurchaseCompleteListener;
        }

        if(DrariLioInfo.getInstance().getAppChannel().equalsIgnoreCase("google"))
        {
            // The two branches differ only in whether extraTrace is applied to the new
            // BillingProcess.
            if(isTraceEnable)
            {
                billingProcess = new BillingProcess(activity)
                    .setPlayerInfo(serverId, roleId)
                    .setProductInfo(productId, productPrice)
                    .extraTrace(eventName)
                    .setOncompleteListener(purchaseCompleteListener);

                billingProcess.executePayment(requestCode);
            }
            else
            {
                billingProcess = new BillingProcess(activity)
                    .setPlayerInfo(serverId, roleId)
                    .setProductInfo(productId, productPrice)
                    .setOncompleteListener(purchaseCompleteListener);

                billingProcess.executePayment(requestCode);
            }
        }
        else
        {
            GamePay.getInstance()
                .setPlayerInfo(serverId, roleId)
                .setProduct(productId, productName,productPrice, productImageUrl)
                .setListener(purchaseCompleteListener)
                .executePayment(activity);
        }
    }

    /**
     * Used when no listener was set; each outcome, including Unfinish, only shows a dialog with a
     * fixed word.
     */
    private PurchaseCompleteListener defaultPurchaseCompleteListener = new PurchaseCompleteListener()
    {
        @Override
        public void Unfinish()
        {
            new MessageDialogBuilder(activity)             
                .setMessage("Unfinish")
                .build()
                .show();
        }

        @Override
        public void Sucess()
        {
            new MessageDialogBuilder(activity)
                .setMessage("Success")
                .build()
                .show();
        }

        @Override
        public void Fail()
        {
            new MessageDialogBuilder(activity)
                .setMessage("Failed")
                .build()
                .show();
        }

        @Override
        public void Cancel()
        {
            new MessageDialogBuilder(activity)
                .setMessage("Cancel")
                .build()
                .show();
        }
    };
}
