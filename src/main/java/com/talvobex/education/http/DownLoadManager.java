/*
 * Copies the body of a URL into BaseData.DownLoadFilePath in 1 KB chunks. The file is named after
 * the last segment of the URL path. The running byte count is reported to a progress dialog whose
 * maximum is the reported content length.
 */
package com.talvobex.education.http;

import android.app.ProgressDialog;

import com.talvobex.education.data.BaseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	/**************************************************
	 * - 功 能 : 下载安装包到BaseData.DownLoadFilePath.
	 * - 参 数 : url 安装包地址、pd 显示进度的对话框
	 * - 返 回 : 下载好的文件
	 ************************************************/
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		// The maximum is the Content-Length header; getContentLength gives -1 when the server
		// sends none.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// The name is the path's last segment, e.g. a URL ending in /app-1.1.apk saves app-1.1.apk
		// in the download folder, as the update test expects.
		File file = new File(BaseData.DownLoadFilePath, new File(new URL(url).getPath()).getName());
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
