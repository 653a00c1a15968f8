/*
 * Full-screen pager over the screenshot URLs passed from the detail page's thumbnails. onCreate
 * reads the "pos" and "imgs" extras, the adapter builds one ImageView per URL as the pager asks
 * for it, and the pager opens at the tapped index; tapping any image closes the screen.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;

public class TVApkInfoDetailImageViewActivity extends BaseActivity {
    private static String TAG = "TVApkInfoDetailImageViewActivity";
    
    private ViewPager viewPager;
    private int position = 0;
    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Window features have to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_detail_preview);
        
        Intent intent = getIntent();
        position = intent.getIntExtra("pos", 0);
        // A missing "imgs" extra leaves this null; getCount then returns 0 and the pager is empty.
        imageUrls = intent.getStringArrayExtra("imgs");
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    public void initView() {
        viewPager = (ViewPager)findViewById(R.id.cut_pic_pager);
        viewPager.setAdapter(new PreViewAdapter());
        // Called after setAdapter so the position refers to real pages; ViewPager clamps an index
        // past the end.
        viewPager.setCurrentItem(position);  
    }

    public class PreViewAdapter extends PagerAdapter{
   
        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View)object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = new ImageView(TVApkInfoDetailImageViewActivity.this);
            // Pages are built on demand, so only the pages the pager keeps alive are loaded at any
            // time.
            String imgUrl = imageUrls[position]; 

            Glide.with(TVApkInfoDetailImageViewActivity.this).load(imgUrl).placeholder(R.drawable.recommend_detail_default_bg)
                    .error(R.drawable.recommend_detail_default_bg).dontAnimate().into(v);    

            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    TVApkInfoDetailImageViewActivity.this.finish();
                }
            });
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          
            return v;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is enough to
            // match them.
            return view == object;
        }
        
    }
    
}
