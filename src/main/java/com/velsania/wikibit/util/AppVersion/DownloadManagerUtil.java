/*
 * Wraps the platform DownloadManager to queue an APK download and to cancel a queued one by id.
 * download builds a request that writes to a fixed file name under the directory from PublicUtile,
 * shows a notification while running and after completion, and returns the id the queue assigns.
 * The caller keeps that id and later passes it to clearCurrentTask to remove the task.
 */
package com.velsania.wikibit.util.AppVersion;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class DownloadManagerUtil {

    /**
     * Used only to look up the download service each time a method runs, and to resolve the
     * destination directory.
     */
    private Context mContext;

    public DownloadManagerUtil(Context context) {
        mContext = context;
    }

    /**
     * 调用系统下载资源
     *
     * @param url         需要下载的地址
     * @param title       添加到系统下载的标题
     * @param description 添加到系统下载的描述
     * @return downloadId 下载队列中的下载ID，保存起来，通过下载ID来操作这个任务
     */
    public long download(String url, String title, String description) {
        //获取下载管理器
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        {// android 7.+ 禁止应用间传递文件， 传递file协议会报错，解决代码如下
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
        }

        //创建下载任务,downloadUrl就是下载链接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setTitle(title);
        request.setDescription(description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);// 不要求设备空闲
            request.setRequiresCharging(false);// 不要求充电
        }
        //apk下载类型
        request.setMimeType("application/vnd.android.package-archive");

        // 下载中及完成后都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 指定下载路径和下载文件名
        request.setDestinationUri(Uri.fromFile(new File(PublicUtile.getApkDownPath(mContext)+PublicUtile.TestApkName)));

        // After completion the media scanner may index the file; the version check is met on every
        // API level that has DownloadManager.Request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }
        //添加请求到downloadManager 队列中，返回一个downloadId
        return downloadManager.enqueue(request);
    }


    /**
     * 清除当前的下载任务
     *
     * @param downloadId 下载队列中的下载ID
     */
    public void  clearCurrentTask(long downloadId){
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // remove throws IllegalArgumentException for some bad ids; it is caught and printed so the
        // caller continues and can queue a new task.
        try {
            downloadManager.remove(downloadId);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }



}
