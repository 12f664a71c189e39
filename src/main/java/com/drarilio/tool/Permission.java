/*
 * Keeps the state of one runtime-permission round in a lazily created shared instance.
 * checkPermission records granted or denied for each permission and collects the missing ones,
 * requestPermissions asks the system for them, and updateResultList later merges the returned
 * grant results into the full array, so the calls must be made in that order on the same instance.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class Permission {
    private static Permission instance = null;
    private ArrayList<String> requestPermissionList;
    private int[] resultList;

    public static Permission getInstance(){
        if(instance == null){
            instance = new Permission();
        }
        return instance;
    }

    public boolean checkPermission(Activity activity, ArrayList<String> permissionList){
        // Both lists are rebuilt on every call, discarding the previous round; the method returns
        // true when at least one permission still needs requesting.
        this.resultList = new int[permissionList.size()];
        this.requestPermissionList = new ArrayList<>();
        for(int i=0; i<permissionList.size(); i++){
            if (ContextCompat.checkSelfPermission(activity, permissionList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                Log.i(this.toString(), "do not have permission :" + permissionList.get(i));
                this.requestPermissionList.add(permissionList.get(i));
                this.resultList[i] = PackageManager.PERMISSION_DENIED;
            }
            else{
                Log.i(this.toString(), "already have permission :" + permissionList.get(i));
                this.resultList[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        return !this.requestPermissionList.isEmpty();
    }

    public void requestPermissions(Activity activity, ArrayList<String> requestPermissionList, int requestCode){
        Log.i(this.toString(), "requestPermissions");
        String[] requestPermission = requestPermissionList.toArray(new String[requestPermissionList.size()]);
        // An empty list makes no request, so no permission result will arrive.
        if (requestPermission != null && requestPermission.length != 0){
            ActivityCompat.requestPermissions(activity, requestPermission, requestCode);
        }
    }

    public void setPermissionList(ArrayList<String> permission){
        this.requestPermissionList = permission;
    }

    public ArrayList<String> getPermissionList(){
        return this.requestPermissionList;
    }

    /**
     * Fills each non-granted slot in order from data, which must follow the order of the requested
     * list. Example: for A, B, C with only B granted, resultList is denied, granted, denied; data
     * of granted, denied makes it granted, granted, denied. Slots beyond the length of data stay
     * denied.
     */
    public void updateResultList(int[] data){
        if(this.resultList != null && data != null) {
            int dataIndex = 0;
            for (int i = 0; i < this.resultList.length; i++) {
                if (this.resultList[i] != PackageManager.PERMISSION_GRANTED) {
                    if (dataIndex < data.length) {
                        this.resultList[i] = data[dataIndex];
                        dataIndex++;
                    }
                }
            }
        }
    }

    public int[] getResultList(){
        return this.resultList;
    }

    /**
     * Joins the values with commas, giving for example 0,0,-1 for two grants and one denial; null
     * gives an empty string.
     */
    public String getStringFormatResult(int[] data){
        if(data != null) {
            StringBuilder format = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                format.append(data[i]);
                if (i < data.length - 1) {
                    format.append(",");
                }
            }
            return format.toString();
        }
        else
            return "";
    }
}
