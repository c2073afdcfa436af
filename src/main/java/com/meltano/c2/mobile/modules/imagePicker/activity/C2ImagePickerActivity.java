/*
 * Shows one album's media in a grid of square cells and lets the user toggle selections. The
 * settings and album id are read from the C2ImagePickerManager singleton, which must already hold
 * a picker bean. Selections are stored in that manager's cabinet, not in this Activity. Tapping a
 * cell toggles its item and redraws the grid. Each of the two navigation buttons finishes the
 * Activity with its own result code and no data.
 */
package com.meltano.c2.mobile.modules.imagePicker.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltano.c2.mobile.R;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImageItemBean;
import com.meltano.c2.mobile.modules.imagePicker.bean.C2ImagePickerBean;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2ImagePickerManager;
import com.meltano.c2.mobile.modules.imagePicker.manager.C2PhotosQueryManager;
import com.meltano.c2.mobile.modules.navigationBar.view.C2NavigationBar;
import com.meltano.c2.mobile.modules.navigationBar.view.C2NavigationBarItem;

/**
 * 照片选择页: 所选相册的照片, 点击选中或取消, 选中的以 tintColor 边框标出
 */
public class C2ImagePickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private C2ImagePickerBean mC2ImagePickerBean;
    private ArrayAdapter<C2ImageItemBean> mPhotosAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2imagepicker);
        // This must be set on the manager before the Activity starts, because the next line
        // already reads from it.
        mC2ImagePickerBean = C2ImagePickerManager.sharedManager().getImagePickerBean();
        getWindow().setStatusBarColor(mC2ImagePickerBean.getTintColor());

        C2NavigationBar navigationBar = (C2NavigationBar) findViewById(R.id.C2ImagePickerNavigationBar);
        navigationBar.setBackgroundColor(mC2ImagePickerBean.getNavigationBarBean().getBarTintColor());
        navigationBar.setTintColor(mC2ImagePickerBean.getNavigationBarBean().getItemTintColor());
        TextView title = (TextView) findViewById(R.id.C2ImagePickerTitle);
        title.setText(mC2ImagePickerBean.getAlbumsName());
        title.setTextColor(mC2ImagePickerBean.getNavigationBarBean().getItemTintColor());
        // setTintColor has to come before these calls, because addRightButton copies the tint into
        // each button at the moment it is added.
        navigationBar.addRightButton(button("取消", 105302));
        navigationBar.addRightButton(button("完成", 105201));

        // Cells are a quarter of the screen width. For example, a screen 1080 pixels wide gives
        // 270x270 cells.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        // The items are queried once here, using the album id and the current mode; the list is
        // not refreshed while the screen is open.
        mPhotosAdapter = new ArrayAdapter<C2ImageItemBean>(this, 0,
                C2PhotosQueryManager.getAlbumItems(getApplicationContext(), mC2ImagePickerBean.getAlbumsId())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setPadding(6, 6, 6, 6);
                }
                C2ImageItemBean item = getItem(position);
                cell.setImageBitmap(C2AlbumsAdapter.thumbnail(item.getPath()));
                // The 6-pixel padding leaves a strip of background color around the image.
                // Selected items therefore show a tintColor frame and the others a light gray one.
                // A null bitmap leaves only the background visible.
                cell.setBackgroundColor(C2ImagePickerManager.sharedManager().isInC2ImageItemBeanCabinet(item)
                        ? mC2ImagePickerBean.getTintColor() : Color.LTGRAY);
                return cell;
            }
        };
        GridView photosGridView = (GridView) findViewById(R.id.C2ImagePickerGridView);
        photosGridView.setAdapter(mPhotosAdapter);
        photosGridView.setOnItemClickListener(this);
        photosGridView.setBackgroundColor(mC2ImagePickerBean.getBackgroundColor());
    }

    /**
     * 导航栏按钮, 点击后以 resultCode 结束选择
     */
    private C2NavigationBarItem button(String text, final int resultCode) {
        C2NavigationBarItem item = new C2NavigationBarItem(getApplicationContext());
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Intent is returned, so the result code alone tells the caller which button
                // was tapped.
                setResult(resultCode, null);
                finish();
            }
        });
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection compares items by content URI, so an item from a fresh query toggles the
        // existing entry. notifyDataSetChanged then rebinds the cells so their frames update.
        C2ImagePickerManager.sharedManager().toggleC2ImageItemBean(mPhotosAdapter.getItem(position));
        mPhotosAdapter.notifyDataSetChanged();
    }
}
