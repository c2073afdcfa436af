/*
 * React Native bridge module, registered as "C2ImagePicker", that gives JavaScript a permission
 * check, a picker flow and a query for recent photos. Each exposed method first requests the
 * storage read and write permissions through C2PermissionManager and reports through the
 * JavaScript callback with a map whose "code" is a string; a denial always gives "105103". show
 * keeps its callback in a field, puts a C2ImagePickerBean built from the options into the shared
 * C2ImagePickerManager and starts the albums activity for request 105304. The activity event
 * listener added at that point delivers the result, then clears the callback, removes itself and
 * empties the manager's collected items.
 */
package com.meltano.c2.mobile.modules.imagePicker.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.meltano.c2.mobile.R;
import com.meltano.c2.mobile.base.log.C2Log;
import com.meltano.c2.mobile.base.permissionHelper.C2PermissionManager;
import com.meltano.c2.mobile.modules.imagePicker.activity.C2ImagePickerAlbumsActivity;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImagePickerBean;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2ImagePickerManager;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2PhotosQueryManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @func 图片选择器
 *
 */
public class C2ImagePickerModule extends ReactContextBaseJavaModule{

    /**
     * Name JavaScript uses to find this module; getName returns it.
     */
    public static final String REACT_CLASS = "C2ImagePicker";
    
    /**
     * Exported through getConstants with the key equal to the value.
     */
    public static final String C2MobileImagePickerImageOnlyMode = "C2MobileImagePickerImageOnlyMode";
    public static final String C2MobileImagePickerVideoOnlyMode = "C2MobileImagePickerVideoOnlyMode";
    public static final String C2MobileImagePickerMixtureMode = "C2MobileImagePickerMixtureMode";
    
    /**
     * Holds show's callback until the picker returns; the listener invokes it and then sets it to
     * null. Calling show again before a result replaces it, so only the latest caller is answered.
     */
    private Callback callback;
    
    /**
     * Every exposed method requests the same permission pair with this same request code.
     */
    public final int IMAGEPICKER_PERMISSION_CODE = 105;
    private final String[] IMAGEPICKER_PERMISSION_NAME = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    public C2ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
    
    @Override
    public Map<String, Object> getConstants() {
        // Keys equal values, so JavaScript reads, for example, C2MobileImagePickerMixtureMode as
        // the string "C2MobileImagePickerMixtureMode".
        final Map<String, Object> constants = new HashMap<>();
        constants.put("C2MobileImagePickerImageOnlyMode", C2MobileImagePickerImageOnlyMode);
        constants.put("C2MobileImagePickerVideoOnlyMode", C2MobileImagePickerVideoOnlyMode);
        constants.put("C2MobileImagePickerMixtureMode", C2MobileImagePickerMixtureMode);
        return constants;
     }
    
    
    /**
     * 检查权限用
     * @param callback
     */
    @ReactMethod
    public void checkPermission(final Callback callback){
        // The callback is invoked once, with "code" set to "105208" when both permissions are
        // granted or to "105103" when any is denied.
        C2PermissionManager.requestMultiPermission(getCurrentActivity(), IMAGEPICKER_PERMISSION_NAME, IMAGEPICKER_PERMISSION_CODE,
                    new C2PermissionManager.C2PermissionCallback() {
                        @Override
                        public void requestSuccess() {
                            WritableMap eventMap = Arguments.createMap();
                            eventMap.putString("code", "105208");
                            callback.invoke(eventMap);
                        }


                        @Override
                        public void requestError(String[] deniedPermissions) {
                            C2Log.w(REACT_CLASS, "授权失败了");
                            WritableMap eventsMap = Arguments.createMap();
                            eventsMap.putString("code", "105103");
                            callback.invoke(eventsMap);
                        }
                }); 
    }

    
    /**
     * 开始照片选择要先检查权限
     * @param options
     * @param callback
     */
    @ReactMethod
    public void show(final ReadableMap options, final Callback callback){
        
        //开始选择照片
        this.callback = callback;
        
        // On success the callback is not called here; it is called later by mActivityEventListener
        // once the picker activity returns. On denial it is called at once with "105103", while
        // the field still holds it.
        C2PermissionManager.requestMultiPermission(getCurrentActivity(), IMAGEPICKER_PERMISSION_NAME, IMAGEPICKER_PERMISSION_CODE, 
                new C2PermissionManager.C2PermissionCallback() {
            @Override
            public void requestSuccess() {
                startImagePickerActivity(options);
            }
            
            
            @Override
            public void requestError(String[] deniedPermissions) {
                C2Log.w(REACT_CLASS, "授权失败了");
                WritableMap eventsMap = Arguments.createMap();
                eventsMap.putString("code", "105103");
                callback.invoke(eventsMap);
            }
        });
        
    }
    
    
    /**
     * 查询最近的照片
     * @param options
     *      size         : 查询数量
     * @param callback
     *      code         : 结果码
     *      dictArray    : C2ImageItemBean 数组数据
     */
    @ReactMethod
    public void getLatestPhotos(final ReadableMap options, final Callback callback){
        
        //先校验权限
        C2PermissionManager.requestMultiPermission(getCurrentActivity(), IMAGEPICKER_PERMISSION_NAME, IMAGEPICKER_PERMISSION_CODE, 
                new C2PermissionManager.C2PermissionCallback() {
            @Override
            public void requestSuccess() {
                
                // Reads "size" as an int, so options must contain it. With size 3, up to the list
                // returned by queryLatestPhoto is converted item by item, and the callback gets
                // two arguments: the "105207" code map and the array.
                int size = options.getInt("size");
                List<C2ImageItemBean> mList =  C2PhotosQueryManager.queryLatestPhoto(getReactApplicationContext(), size);
                WritableArray images = Arguments.createArray();
                
                for (int n = 0; n < mList.size(); n++) {
                    images.pushMap(mList.get(n).getWritableMap());
                }
                WritableMap eventMap = Arguments.createMap();
                eventMap.putString("code", "105207");
                callback.invoke(eventMap, images);
            }
            
            
            @Override
            public void requestError(String[] deniedPermissions) {
                C2Log.w(REACT_CLASS, "授权失败了");
                WritableMap eventsMap = Arguments.createMap();
                eventsMap.putString("code", "105103");
                callback.invoke(eventsMap);
            }
        });
        
    }
    
    
    
    /**
     * 检查权限后调用此方法开始选择照片
     * @param options
     */

    public void startImagePickerActivity(ReadableMap options){
        // Added before the activity starts so its result is caught; the listener removes itself
        // after handling one result for 105304.
        getReactApplicationContext().addActivityEventListener(mActivityEventListener);
        
        C2ImagePickerBean mC2ImagePickerBean = new C2ImagePickerBean(options);
        // The bean must be in the singleton before the albums activity's onCreate reads it, which
        // is why this precedes startActivityForResult.
        C2ImagePickerManager.sharedManager().setContext(getReactApplicationContext()).setImagePickerBean(mC2ImagePickerBean);
        Intent mIntent = new Intent(getReactApplicationContext(), C2ImagePickerAlbumsActivity.class);
        Activity currentActivity = getCurrentActivity();
        // Started from the current React activity so its result is dispatched to the context's
        // activity event listeners with request code 105304.
        currentActivity.startActivityForResult(mIntent, 105304);
        currentActivity.overridePendingTransition(R.anim.modalin, R.anim.modalstay);  
    }
    
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // The listener can receive results of other requests made through the React context;
            // those are ignored and leave it registered.
            if (requestCode == 105304) {
                if(resultCode == 105201){

                    WritableMap eventsMap = Arguments.createMap();
                    eventsMap.putString("code", "105201");
                    // Read here, before removeAllC2ImageItemBeanCabinet empties the manager's
                    // collection at the end of this block.
                    WritableArray resultArray = C2ImagePickerManager.sharedManager().getC2ImageItemBeanCabinet();
                    callback.invoke(eventsMap, resultArray);
                }else{
                    // 105302 from 取消, or the canceled result of the system back button.
                    WritableMap eventsMap = Arguments.createMap();
                    eventsMap.putString("code", "105302");
                    callback.invoke(eventsMap);
                }
                
                // Runs for every result of this request, after the callback has been called.
                callback = null;
                getReactApplicationContext().removeActivityEventListener(mActivityEventListener);
                C2ImagePickerManager.sharedManager().removeAllC2ImageItemBeanCabinet();
            }
        }
    };
    
}
