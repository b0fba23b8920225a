/*
 * Shows a dialog-style list of customer service entries read from the cached news JSON in
 * preferences; when that yields no entries it shows a network error toast, asks PopApi for the
 * news again and closes. getData turns each entry into a map of pic, title and info, which
 * MyAdapter binds into rows whose images come from the shared ImageLoader. A row's button passes
 * its info value to showInfo, which opens the service screen, the AIHelp chat, Facebook or a web
 * URL. The huanxinprompt preference marks unread chat messages and is shared with the static
 * openKefu and setKefuPrompt.
 */
package com.lorbevio.sdk.customservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.aihelp.AIHelp;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;
import com.lorbevio.sdk.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceActivity extends Activity {
    /**
     * Rows built by getData; MyAdapter reads it by position, so it must be assigned before the
     * adapter is attached to the list.
     */
    private List<Map<String, Object>> mData;
    private ImageButton serviceCustomerDialogClose;
    private LinearLayout csTillayout;
    /**
     * Caches a row's three child views in the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView pic;
        public ImageButton info;
        public TextView title;
    }

    /**
     * Fades an image in only the first time its URI finishes loading; later loads of the same URI,
     * such as when a recycled row rebinds, show it at once.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so the record of shown URIs is shared by every instance and
         * every launch of the activity for the life of the process, and it only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Builds rows from the data array in the cached JSON, ordered by each entry's numeric sort
     * field in two passes: first sort values 0 to n-1, then n to 2n-1, where n is the entry count.
     * For each target value only the first matching entry is taken, and entries with a sort
     * outside 0 to 2n-1 are dropped. Example: three entries with sorts 4, 0, 2 give rows in the
     * order 0, 2, then 4, the last found as 1 + 3 in the second pass.
     */
    private List<Map<String, Object>> getData() {
        Log.d("SDK", "XXXXXXXXXXXXXXXXXXXXXXXXXX");
        List<Map<String, Object>> listtop = new ArrayList<Map<String, Object>>();
        String cuslistJSON = PreferenceUtil.getString(this, "pop_cumstomer_service_news");
        // A missing or empty preference returns the empty list, which sends onCreate to its error
        // path.
        if (cuslistJSON != null && !"".equals(cuslistJSON)) {
            try {
                JSONObject cuslistObj = new JSONObject(cuslistJSON);
                List<Map<String, String>> newsList = StringUtil.stringToMap(cuslistObj.optString("data"));
                Log.d("SDK","data:" + cuslistObj.optString("data") +"LIST:" + newsList);
                if (newsList != null) {
                    for (int i = 0; i < newsList.size(); i++) {
                        // A map is made for every i but added only when some entry has that sort
                        // value, so gaps in the sort values just shorten the list.
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (int j = 0; j < newsList.size(); j++) {
                            // Only JSONException is caught below; a missing or non-numeric sort
                            // makes parseInt throw NumberFormatException out of getData.
                            if (i == Integer.parseInt(newsList.get(j).get("sort"))) {
                                map.put("pic", newsList.get(j).get("logo"));
                                map.put("title", newsList.get(j).get("content"));
                                map.put("info", newsList.get(j).get("url"));
                                if("1".equals(newsList.get(j).get("url"))){
                                    Log.d("SDK","URL:1");
                                }
                                // An info value of 2 marks the AIHelp chat entry; finding it among
                                // sorts 0 to n-1 turns on the contact-us flag in
                                // CustomServiceMainActivity, which the second pass does not do.
                                if("2".equals(newsList.get(j).get("url"))){
                                    Log.d("SDK","URL-2:2");
                                    CustomServiceMainActivity.setContactusFlag(true);
                                }
                                listtop.add(map);
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < newsList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (int j = 0; j < newsList.size(); j++) {
                            if ((i + newsList.size()) == Integer.parseInt(newsList.get(j).get("sort"))) {
                                Log.d("SDK","LIST-i:" + (i + newsList.size()) + "---j:" + j);
                                map.put("pic", newsList.get(j).get("logo"));
                                map.put("title", newsList.get(j).get("content"));
                                map.put("info", newsList.get(j).get("url"));
                                listtop.add(map);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listtop;
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PopApi.searchfaq(this);

        // Configures the global image loader: LIFO order loads the most recently requested images,
        // the rows now on screen, first; the lowered thread priority keeps loading behind the UI;
        // memory keeps one cached size per URI; disk cache files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // ImageLoader is a process-wide singleton; once it has been initialized, later init calls
        // keep the first configuration.
        ImageLoader.getInstance().init(config);
        // The stub drawable stands in while loading, when a URI is empty and when loading fails,
        // and EXIF orientation is applied to decoded images.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub)
                .showImageOnFail(R.drawable.stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        mData = getData();
        MyAdapter adapter = new MyAdapter(this);
        if (mData != null && mData.size() > 0) {
            // A gamesensor value of 1 selects the portrait dialog and portrait row layout; any
            // other value uses the default layouts.
            if (PreferenceUtil.getInt(this, "gamesensor") == 1) {
                setContentView(R.layout.pop_custom_service_dialog_portrait);
                // Set before the adapter is attached, since rows pick their layout from this value
                // when first inflated.
                adapter.setGamesensor(1);
            } else {
                setContentView(R.layout.pop_custom_service_dialog);
                adapter.setGamesensor(0);
            }
            csTillayout = (LinearLayout) this.findViewById(R.id.cs_tillayout);
            // Only Chinese, Russian and Arabic get a localized title background; other languages
            // keep the one from the layout.
            if ("zh_CN".equals(PopApi.getPopLanguage())) {
                csTillayout.setBackgroundResource(R.drawable.cs_til_cn);
            } else if ("ru".equals(PopApi.getPopLanguage())) {
                csTillayout.setBackgroundResource(R.drawable.cs_til_ru);
            } else if ("ar".equals(PopApi.getPopLanguage())) {
                csTillayout.setBackgroundResource(R.drawable.cs_til_ar);
            }

            ListView list = (ListView) findViewById(R.id.pop_service_customer_listView);
            list.setAdapter(adapter);
            serviceCustomerDialogClose = (ImageButton) this.findViewById(R.id.pop_service_customer_dialog_close);
            serviceCustomerDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        } else {
            // Reached when the preference is empty, the JSON cannot be parsed or no entry's sort
            // falls in range; the activity then closes without ever setting a layout.
            UiUtil.showToast(this, FontAndLangSetUtil.errorNetWork(5, true));
            PopApi.sharedInstance().searchLorbevioNews(this);
            finish();
        }
    }


    /**
     * Binds each map in mData to a row; getItem and getItemId return placeholders, so callers must
     * read mData by position.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Becomes 2 after the chat row's button is clicked and never resets, which hides the
         * unread badge for the rest of this adapter's life even if the preference turns true
         * again.
         */
        private int itemClicked;
        /**
         * 1 selects the portrait row layout, any other value the default one.
         */
        private int gamesensor;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The layout is picked only when a row is inflated, Arabic first and then by
            // gamesensor; a recycled row keeps the layout and views it was made with.
            if (convertView == null) {
                holder = new ViewHolder();
                if ("ar".equals(PopApi.getPopLanguage())) {
                    Log.d("SDK","123333333333333333");
                    convertView = mInflater.inflate(R.layout.pop_custom_service_dialog_list_ar, parent, false);
                    holder.info = (ImageButton) convertView.findViewById(R.id.cs_icon_button_ar);
                    holder.title = (TextView) convertView.findViewById(R.id.service_dialog_textview_ar);
                    holder.pic = (ImageView) convertView.findViewById(R.id.cs_icon_imageview_ar);
                } else {
                    if (gamesensor == 1) {
                        convertView = mInflater.inflate(R.layout.pop_custom_service_dialog_list__portrait, parent, false);
                    } else {
                        convertView = mInflater.inflate(R.layout.pop_custom_service_dialog_list, parent, false);
                    }
                    holder.pic = (ImageView) convertView.findViewById(R.id.cs_icon_imageview);
                    holder.title = (TextView) convertView.findViewById(R.id.service_dialog_textview);
                    holder.info = (ImageButton) convertView.findViewById(R.id.cs_icon_button);
                }
                if ("ar".equals(PopApi.getPopLanguage())) {
                    holder.title.setGravity(Gravity.RIGHT);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows whose info is 2 are the AIHelp chat entry and show the badge icon, the
            // cs_icon_7 variant for the language, while huanxinprompt is true and the row has not
            // been clicked here; every other row shows the plain cs_icon_2 variant. Each entry
            // needs non-null pic, title and info, since all three are read with toString.
            if ("2".equals(mData.get(position).get("info").toString())) {
                ImageLoader.getInstance().displayImage(mData.get(position).get("pic").toString(), holder.pic, options, animateFirstListener);
                holder.title.setText(mData.get(position).get("title").toString());
                holder.info.setTag(position);
                // 判断未读消息
                boolean showCustomView = PreferenceUtil.getBoolean(CustomServiceActivity.this, "huanxinprompt");
                if ("ru".equals(PopApi.getPopLanguage())) {
                    if (showCustomView && itemClicked != 2) {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_7_ru);
                    } else {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_2_ru);
                    }
                } else if ("ar".equals(PopApi.getPopLanguage())) {
                    if (showCustomView && itemClicked != 2) {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_7_ar);
                    } else {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_2_ar);
                    }
                } else {
                    if (showCustomView && itemClicked != 2) {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_7);
                    } else {
                        holder.info.setBackgroundResource(R.drawable.cs_icon_2);
                    }
                }

            } else {
                ImageLoader.getInstance().displayImage(mData.get(position).get("pic").toString(), holder.pic, options, animateFirstListener);
                holder.title.setText(mData.get(position).get("title").toString());
                holder.info.setTag(position);
                if ("ru".equals(PopApi.getPopLanguage())) {
                    holder.info.setBackgroundResource(R.drawable.cs_icon_2_ru);
                } else if ("ar".equals(PopApi.getPopLanguage())) {
                    holder.info.setBackgroundResource(R.drawable.cs_icon_2_ar);
                } else {
                    holder.info.setBackgroundResource(R.drawable.cs_icon_2);
                }
            }
            // A new listener on every bind captures this call's position, so a recycled button
            // acts on the row it now shows.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    if ("2".equals(mData.get(position).get("info").toString())) {
                        // Setting itemClicked and redrawing clears the badge at once, before
                        // showInfo also writes huanxinprompt false.
                        itemClicked = 2;
                        notifyDataSetChanged();
                    }
                    showInfo(mData.get(position).get("info").toString());
                }
            });
            return convertView;
        }

        public void setGamesensor(int gamesensor) {
            this.gamesensor = gamesensor;
        }
    }

    /**
     * Dispatches on the entry's info value: 1 opens CustomServiceMainActivity, 2 clears the unread
     * flag and opens the AIHelp chat with the stored role name, the current login user and the
     * stored server id, a value containing facebook goes to the Facebook helper, and anything else
     * is opened as a URL. The exact codes are tested before the substring check, so they take
     * priority.
     */
    public void showInfo(String url) {
        Log.d("SDK","showInfo-url:" + url);
        if ("1".equals(url)) {
            Intent intent = new Intent(CustomServiceActivity.this, CustomServiceMainActivity.class);
            startActivity(intent);
        } else if ("2".equals(url)) {
            PreferenceUtil.pubBoolean(this, "huanxinprompt", false);
            AIHelp.clickShow(PreferenceUtil.getString(this, "userOnlineRoleName"), PopApi.getNowLoginUser(), PreferenceUtil.getString(this, "userOnlineServerId"));
        }else if(url.contains("facebook")){
            //如果是跳转到facebook就尝试调用facebook的跳转页面
            Facebook.openFacebook(this,url);
        }
         else {
            // runOnUiThread runs the task at once when already on the UI thread, as it is from a
            // click, and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.OpenUrl(CustomServiceActivity.this, url);
                }
            });
        }
    }

    /**
     * Opens the AIHelp chat from outside this screen the same way the chat row does, clearing the
     * unread flag first.
     */
    public static void openKefu(Activity aCtx) {
        PreferenceUtil.pubBoolean(aCtx, "huanxinprompt", false);
        AIHelp.clickShow(PreferenceUtil.getString(aCtx, "userOnlineRoleName"), PopApi.getNowLoginUser(), PreferenceUtil.getString(aCtx, "userOnlineServerId"));
    }

    /**
     * Sets the unread flag that makes the chat row show its badge icon the next time rows are
     * bound.
     */
    public static void setKefuPrompt(Context aCtx, boolean aState) {
        PreferenceUtil.pubBoolean(aCtx, "huanxinprompt", aState);
    }

}
