/*
 * Shows the device's photo albums in a list styled from the shared picker settings, and hands the
 * chosen album to the image grid activity. onCreate reads the C2ImagePickerBean from the
 * C2ImagePickerManager singleton, so that bean must be set before this activity starts; the module
 * does this in startImagePickerActivity. Tapping a row writes the album's bucket id and name into
 * that same bean and opens C2ImagePickerActivity for request 105305. When the grid returns 105302
 * or 105201, this activity copies that code into its own result and finishes, so the outcome
 * reaches whoever started the albums screen.
 */
package com.meltano.c2.mobile.modules.imagePicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltano.c2.mobile.R;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImagePickerBean;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2ImagePickerManager;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2PhotosQueryManager;
import com.meltano.c2.mobile.modules.navigationBar.view.C2NavigationBar;
import com.meltano.c2.mobile.modules.navigationBar.view.C2NavigationBarItem;

import java.util.List;

public class C2ImagePickerAlbumsActivity  extends Activity implements AdapterView.OnItemClickListener{
    
    private ListView albumsListView;
    private C2AlbumsAdapter mAlbumsAdapter;
    /**
     * Filled by getAllAlbums during onCreate; onItemClick indexes it by row position, so it must
     * be the same list the adapter shows.
     */
    private List<C2ImageItemBean> albumsItems;
    private C2ImagePickerBean mC2ImagePickerBean;
    private C2NavigationBarItem cancelButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2imagepickeralbums);
        
        // The settings come from the shared manager, not from the intent, so starting this
        // activity without first setting the bean leaves nothing to style from.
        mC2ImagePickerBean = C2ImagePickerManager.sharedManager().getImagePickerBean();
        
        // setStatusBarColor exists only from API 21; any exception here is printed and ignored so
        // a styling problem does not stop the screen opening.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(mC2ImagePickerBean.getTintColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        C2NavigationBar  navigationBar = (C2NavigationBar)findViewById(R.id.C2ImagePickerNavigationBar);
        navigationBar.setBackgroundColor(mC2ImagePickerBean.getNavigationBarBean().getBarTintColor());
        navigationBar.setTintColor(mC2ImagePickerBean.getNavigationBarBean().getItemTintColor());
        
        cancelButton = new C2NavigationBarItem(getApplicationContext());
        cancelButton.setText("取消");
        cancelButton.setTextColor(mC2ImagePickerBean.getNavigationBarBean().getItemTintColor());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        navigationBar.addRightButton(cancelButton);
        
        albumsListView = (ListView)findViewById(R.id.C2ImagePickerAlbumsListView);
        // getAllAlbums returns the list for the adapter and also stores it in albumsItems, which
        // keeps click positions aligned with the rows.
        mAlbumsAdapter = new C2AlbumsAdapter(this, R.layout.c2imagepickeralbumscell, getAllAlbums());
        albumsListView.setAdapter(mAlbumsAdapter);
        albumsListView.setOnItemClickListener(this);
        albumsListView.setBackgroundColor(mC2ImagePickerBean.getBackgroundColor());
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is started with no extras, so the album choice reaches it only through the
        // shared bean.
        mC2ImagePickerBean.setAlbumsId(albumsItems.get(position).getBucketId());
        mC2ImagePickerBean.setAlbumsName(albumsItems.get(position).getBucketName());
        Intent mIntent = new Intent(getApplicationContext(), C2ImagePickerActivity.class);
        startActivityForResult(mIntent, 105305);
    }

    private List<C2ImageItemBean> getAllAlbums(){
        List<C2ImageItemBean> mList = C2PhotosQueryManager.getAllAlbums(getApplicationContext());
        albumsItems = mList;
        return mList;
    }
    
    /**
     * Uses the same code 105302 that onActivityResult forwards when the grid is cancelled, so the
     * caller sees one cancel code either way.
     */
    public void cancel(){
        setResult(105302, null);
        finish();
        // Runs after finish so the screen leaves with the modal exit animation instead of the
        // default one.
        overridePendingTransition(R.anim.modalstay, R.anim.modalout);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other result, such as the system back button's RESULT_CANCELED (0), matches neither
        // branch, so this activity stays open and the user returns to the album list.
        if(requestCode == 105305){
            if(resultCode == 105302){
                setResult(105302, null);
                finish();
            }else if(resultCode == 105201){
                setResult(105201, null);
                finish();
            }
        }
    }


}
