/*
 * Shares an image by copying it into share_tmp under the cache folder, exposing the copy through
 * this package's FileProvider, and sending it via a chooser with read access granted. The source
 * path's extension picks both the copy's suffix and the MIME type.
 */
package com.briroto.star;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Share {
    public static void shareInternalImage(Context context, String imagePath) {
        File imageFile = new File(imagePath);

        if (!imageFile.exists()) {
            Log.e("Share", "shareInternalImage: "+imagePath+" not exist!!");
            return;
        }

        // 获取外部缓存目录（优先使用外部存储，无法获取时使用内部缓存）
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir(); // 降级到内部缓存
        }

        // 创建专用子目录
        File shareTmpDir = new File(cacheDir.getPath() + "/share_tmp");
        if (!shareTmpDir.exists()) {
            shareTmpDir.mkdirs(); // 不存在则创建目录
        }

        // 生成带时间戳的唯一文件名（避免重复）
        String timestamp = String.valueOf(System.currentTimeMillis());
        // For "/x/a.PNG" the copy is ScreenShot, the millis, then ".PNG"; cleanTempFiles matches
        // the ScreenShot prefix.
        File shareFile = new File(shareTmpDir, "ScreenShot" + timestamp + getFileExtension(imagePath));

        // The authority packageName + ".fileprovider" must match the provider's declared one or
        // getUriForFile throws; only IOException is caught here.
        try {
            // 将图片复制到共享目录
            copyFile(imageFile, shareFile);

            // 通过FileProvider获取可共享的URI
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    shareFile // 直接使用处理后的shareFile
            );

            // 构建分享Intent
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType(getMimeType(imagePath));
            // Without this flag the receiving app cannot open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 启动分享选择器
            context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
        } catch (IOException e) {
            // After a failed copy no chooser appears, and a partial copy may stay until
            // cleanTempFiles.
            e.printStackTrace();
        }
    }

    private static void copyFile(File source, File dest) throws IOException {
        try (FileChannel inChannel = new FileInputStream(source).getChannel();
             FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
            // One transfer of the full source size from position 0; both channels close even on
            // failure.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    private static String getFileExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        // Index 0 is excluded, so a path with no dot, or only a leading one, gets ".jpg".
        return (dotIndex > 0) ? filename.substring(dotIndex) : ".jpg";
    }

    private static String getMimeType(String filename) {
        // Lower-casing maps ".PNG" to image/png; anything unlisted falls to image/jpeg.
        String ext = getFileExtension(filename).toLowerCase();
        switch (ext) {
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            default: return "image/jpeg";
        }
    }

    /**
     * 清理分享产生的临时文件
     */
    public static void cleanTempFiles(Context context) {
        // Removes the copies shareInternalImage left in share_tmp. Failed deletes are ignored.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) cacheDir = context.getCacheDir();
        // listFiles gives null for a missing folder, hence the check.
        File[] tempFiles = new File(cacheDir, "share_tmp").listFiles();
        if (tempFiles != null) {
            for (File file : tempFiles) {
                if (file.getName().startsWith("ScreenShot")) {
                    file.delete();
                }
            }
        }
    }
}
