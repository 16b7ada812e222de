/*
 * Shows a full-screen, swipeable gallery of images whose urls arrive as a comma-separated intent
 * extra, opening at the url given in extra_current_url. Each url has any '!' suffix after .jpg,
 * .jpeg or .png trimmed, one ImageViewerFragment is built per url in list order, and the pager
 * maps page i to fragment i. updateNumber keeps a current/total counter and currentIndex in step
 * with the selected page. The save button copies the current image's file from the image loader's
 * disk cache into DCIM/Camera and asks the media scanner to index it.
 */
package com.sollenex.android.common;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageActivity extends ThemedActivity {

    List<String> urls = new ArrayList<String>();
    int currentIndex = 0;
    private boolean showNumber = true;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager = null;
    private TextView numberView = null;

    private final class ImagePagerAdapter extends FragmentPagerAdapter  {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // i is always below urls.size() because getCount returns that size, so the modulo
            // leaves i unchanged.
            return fragments.get(i % urls.size());
        }
        @Override
        public int getCount() {
            return urls.size();
        }

    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_container);
        hideActionBar();

        String urlListString = getIntent().getStringExtra("extra_urls");
        String currentUrl = getIntent().getStringExtra("extra_current_url");
        showNumber = getIntent().getBooleanExtra("extra_show_number", true);

        if (TextUtils.isEmpty(urlListString) && TextUtils.isEmpty(currentUrl)) {
            finish();
            return;
        }
        // When only extra_current_url is set, that value is split on commas and used as the list
        // itself.
        String[] urlArray = TextUtils.isEmpty(urlListString) ? currentUrl.split(",") : urlListString.split(",");

        // strip the '!' suffix from image urls
        if (currentUrl != null && (currentUrl.contains(".jpg!") || currentUrl.contains(".jpeg!") || currentUrl.contains(".png!"))) {
            int index = currentUrl.lastIndexOf('!');
            currentUrl = currentUrl.substring(0, index);
        }
        // Empty pieces from stray commas are skipped; for example, 'a.jpg!small,,b.png' yields
        // [a.jpg, b.png]. The stripping must match the treatment of currentUrl above, or the
        // indexOf below would miss it.
        for (String n : urlArray) {
            if (TextUtils.isEmpty(n)) continue;
            if (n.contains(".jpg!") || n.contains(".jpeg!") || n.contains(".png!")) {
                int index = n.lastIndexOf('!');
                n = n.substring(0, index);
            }
            urls.add(n);
        }
        currentIndex = urls.indexOf(currentUrl);
        pager = (ViewPager) findViewById(R.id.pager);
        numberView = (TextView) findViewById(R.id.image_number);
        if (urls.size() == 1 || !showNumber) {
            numberView.setVisibility(View.INVISIBLE);
        }


        // The screen also closes here when extra_current_url is absent, because indexOf(null)
        // finds nothing in a list of non-empty strings.
        if (currentIndex == -1) {
            finish();
            return;
        }

        ImageViewerFragment.OnTapListener tapListener = new ImageViewerFragment.OnTapListener() {
            @Override
            public void onTap() {
                // A tap on any image closes the viewer through onBackPressed, so it gets the same
                // fade transition.
                onBackPressed();
            }
        };

        for (String i : urls) {
            fragments.add(ImageViewerFragment.newInstance(i).setOnTapListener(tapListener));
        }
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateNumber(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The listener was added after setCurrentItem, so the counter for the starting page is set
        // by hand here.
        updateNumber(currentIndex);
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file = "xueqiu_"+System.currentTimeMillis()+".jpg";
                // The page shown at click time comes from currentIndex, which onPageSelected keeps
                // updated.
                int index = currentIndex;
                // The time-based name already ends in .jpg, so these checks leave it as it is;
                // .jpg is appended only when the extension is missing or is not jpg, jpeg or png.
                String name = file.split("\\?")[0];
                if (name.lastIndexOf('.') != -1) {
                    String t = name.substring(name.lastIndexOf('.') + 1, name.length());
                    if (!t.equals("jpg") && !t.equals("jpeg") && !t.equals("png")) {
                        name = name + ".jpg";
                    }
                } else {
                    name = name + ".jpg";
                }
                try {
                    File externalDir = new File(Environment.getExternalStorageDirectory(),
                            Environment.DIRECTORY_DCIM+"/Camera");
                    if (!externalDir.exists()) {
                        // mkdir creates only the Camera folder itself, not any missing parent
                        // folders.
                        externalDir.mkdir(); // create a new directory if not exists.
                    }
                    File finalFile = new File(externalDir, name);
                    // The output file is created before the cache lookup, so both failure paths
                    // below close it and delete the empty or partial file.
                    FileOutputStream fileOutputStream = new FileOutputStream(finalFile);

                    File fileOfCache = ImageLoader.getInstance().getDiskCache().get(urls.get(index));
                    // A null result means the image has no file in the disk cache, so there is
                    // nothing to copy.
                    if (fileOfCache == null) {
                        fileOutputStream.close();
                        finalFile.delete();
                        ErrorHandler.showMessage("无法存储该图片");
                    } else {
                        FileChannel inChannel = null;
                        try {
                            inChannel = new FileInputStream(fileOfCache).getChannel();
                            inChannel.transferTo(0, inChannel.size(), fileOutputStream.getChannel());
                        } catch (IOException e) {
                            fileOutputStream.close();
                            finalFile.delete();
                            // Rethrowing lets the outer IOException handler show the failure
                            // message once cleanup is done.
                            throw e;
                        } finally {
                            if (inChannel != null) {
                                inChannel.close();
                            }
                        }
                        fileOutputStream.close();
                        ErrorHandler.showMessage(getString(R.string.tip_image_saved, "/sdcard/" + Environment.DIRECTORY_DCIM + "/Camera/"));
                        // Scanning the new file lets gallery apps see it without waiting for a
                        // full media scan.
                        MediaScannerConnection.scanFile(ImageActivity.this, new String[]{finalFile.getAbsolutePath()}, null, null);
                    }
                } catch (FileNotFoundException fe) {
                    // This catch must come before the IOException catch, since
                    // FileNotFoundException is its subclass; it is reached when the output file
                    // cannot be opened.
                    ErrorHandler.showMessage(getString(R.string.sdcard_cannot_access));
                } catch (IOException ie) {
                    ie.printStackTrace();
                    ErrorHandler.showMessage("无法存储该图片");
                }
            }
        });
    }

    final void updateNumber(int i) {
        currentIndex = i;
        if (numberView != null && urls != null) {
            // Shows a 1-based position; for example, index 0 of 3 images reads 1/3.
            numberView.setText(String.format(Locale.CHINA, "%d/%d", currentIndex + 1, urls.size()));
        }
    }

    @Override
    public Boolean shouldSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade replaces the default exit animation, both for back presses and for image taps.
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
