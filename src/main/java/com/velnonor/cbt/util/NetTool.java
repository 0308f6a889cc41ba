/*
 * Static HTTP helpers built on HttpURLConnection. Each call opens its own connection with a
 * 60-second connect and 180-second read timeout, reads the body as UTF-8 only when the status is
 * 200, disconnects in a finally block and prints rather than throws any exception. getKeyValueMap
 * and postAndReceive turn "key###value" lines into a map, postData and getUrlData return the body
 * as trimmed lines each ending in CRLF, and downLoadFile copies the raw bytes to a file. On a
 * non-200 status or any failure callers get an empty map, an empty string or false, so an empty
 * result does not tell a failure apart from an empty reply. isAvailableNetwork asks
 * ConnectivityManager about the active network.
 */
package com.velnonor.cbt.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NetTool {

    /**
     * GET获取键值对，每行格式为 key###value
     * */
    @SuppressWarnings({ "all", "deprecation" })
    public static Map<String, String> getKeyValueMap(String url) {
        Map<String, String> returnMap = new HashMap<String, String>();
        try {
            HttpURLConnection connect = null;
            try {
                URL realUrl = new URL(url);
                connect = (HttpURLConnection) realUrl.openConnection();
                connect.setDoInput(true);
                connect.setDoOutput(false);
                // The timeouts are 60000 ms to connect and 180000 ms per read, and the calling
                // thread blocks up to these limits. Android refuses network access on the main
                // thread, so such a call fails at connect and, being caught, just returns an empty
                // map.
                connect.setConnectTimeout(60000);
                connect.setReadTimeout(180000);
                connect.setRequestMethod("GET");
                connect.connect();
                // Any other status, including error codes and redirects that are not followed,
                // leaves the map empty.
                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream(), "utf-8"));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        line = line.trim();
                        if (StrUtil.isEmpty(line) || line.startsWith("//")) continue;
                        if (line.indexOf("###") == -1) continue;
                        // Lines are trimmed, and blank lines, "//" lines and lines without "###"
                        // are skipped. For "a###b###c" the key is "a" and the value "b". "a###"
                        // splits to just ["a"], because String.split drops trailing empty parts,
                        // so it is skipped. "###b" gives the key "". A later line with the same
                        // key replaces the earlier value.
                        String[] keyValue = line.split("###");
                        if (keyValue != null && keyValue.length >= 2)
                            returnMap.put(keyValue[0], keyValue[1]);
                    }
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connect != null)
                    connect.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    /**
     * POST提交，返回数据按 key###value 解析
     * */
    @SuppressWarnings({ "all", "deprecation" })
    public static Map<String, String> postAndReceive(String url, String content) {
        Map<String, String> returnMap = new HashMap<String, String>();
        try {
            HttpURLConnection connect = null;
            try {
                connect = (HttpURLConnection) new URL(url).openConnection();
                connect.setDoInput(true);
                connect.setDoOutput(true);
                connect.setConnectTimeout(60000);
                connect.setReadTimeout(180000);
                connect.setRequestMethod("POST");
                connect.setUseCaches(false);
                connect.setInstanceFollowRedirects(true);
                connect.connect();
                // The body must be fully written and closed before getResponseCode, which
                // completes the request. content is encoded with the platform default charset,
                // while the reply is decoded as UTF-8.
                DataOutputStream out = new DataOutputStream(connect.getOutputStream());
                out.write(content.getBytes());			
                out.flush();
                out.close();
                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {//应答正常
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream(), "utf-8"));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;
                        line = line.trim();
                        if (StrUtil.isEmpty(line) || line.startsWith("//")) continue;
                        if (line.indexOf("###") == -1) continue;
                        // Parsed exactly as in getKeyValueMap, so the same skipping, key and
                        // overwrite rules apply.
                        String[] keyValue = line.split("###");
                        if (keyValue != null && keyValue.length >= 2)
                            returnMap.put(keyValue[0], keyValue[1]);
                    }
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connect != null)
                    connect.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnMap;
    }

    /**
     * POST提交并接收返回数据
     */
    @SuppressWarnings("all")
    public static String postData(String url, String content) {
        StringBuffer sbStr = new StringBuffer();
        try {
            HttpURLConnection connect = null;
            try {
                connect = (HttpURLConnection) new URL(url).openConnection();
                connect.setDoInput(true);
                connect.setDoOutput(true);
                connect.setConnectTimeout(60000);
                connect.setReadTimeout(180000);
                connect.setRequestMethod("POST");
                connect.setUseCaches(false);
                connect.setInstanceFollowRedirects(true);
                connect.connect();
                DataOutputStream out = new DataOutputStream(connect.getOutputStream());
                out.write(content.getBytes());			
                out.flush();
                out.close();
                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {//应答正常
                    BufferedReader br = new BufferedReader(new InputStreamReader(connect.getInputStream(),"utf-8"));
                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        // Unlike the map helpers, blank and "//" lines are kept. The body "x\n\n
                        // y " yields "x\r\n\r\ny\r\n", so any non-empty result ends with CRLF.
                        sbStr.append(line.trim()).append("\r\n");
                    }			        		
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connect != null)
                    connect.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sbStr.toString();
    }

    /**
     * Sends GET, or POST when post is true, with fixed accept, keep-alive and user-agent headers.
     * post_data must be non-null when post is true, or the caught NullPointerException leaves the
     * result empty. Blank lines are dropped but "//" lines are kept, each remaining line trimmed
     * and ended with CRLF.
     */
    @SuppressWarnings("deprecation")
    public static String getUrlData(String pageUrl, boolean post, String post_data) {
        StringBuffer sbStr = new StringBuffer();
        try {
            HttpURLConnection con = null;
            try {
                URL url = new URL(pageUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(60000);
                con.setReadTimeout(180000);
                con.setRequestProperty("accept", "*/*");
                con.setRequestProperty("connection", "Keep-Alive");
                con.setRequestProperty("user-agent", "dys-client");
                con.setDoInput(true);
                String pageEncodSet = "utf-8";

                if (post) {
                    //如果采用POST方式发送要访问的资源包括数据
                    con.setRequestMethod("POST");
                    // The request method can only change before connect, which is why GET is set
                    // first and overridden here just ahead of connecting.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.connect();
                    con.getOutputStream().write(post_data.getBytes());
                    con.getOutputStream().flush();
                    con.getOutputStream().close();
                } else {
                    con.connect();
                }

                if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                    InputStreamReader in_s = new InputStreamReader(con.getInputStream(), pageEncodSet);
                    BufferedReader br = new BufferedReader(in_s);
                    while (true) {
                        String line = br.readLine();
                        if (line == null) break;
                        line = line.trim();
                        if (StrUtil.isEmpty(line)) continue;
                        sbStr.append(line).append("\r\n");
                    }
                    in_s.close();
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null)
                    con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbStr.toString();
    }

    /**
     * 下载文件的方法
     * Returns whether the whole answer was saved; a file left half written is deleted.
     * */
    @SuppressWarnings("deprecation")
    public static boolean downLoadFile(String pageUrl, boolean post, String post_data, String fileSavePath, int fileLength) {
        // Setup matches getUrlData plus Charset and Accept-Language headers. On a status other
        // than 200, false is returned without touching fileSavePath, so an earlier file at that
        // path survives a failed request.
        boolean saved = false;
        try {
            HttpURLConnection con = null;
            try {
                URL url = new URL(pageUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(60000);
                con.setReadTimeout(180000);
                con.setRequestProperty("accept", "*/*");
                con.setRequestProperty("connection", "Keep-Alive");
                con.setRequestProperty("user-agent", "dys-client");
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("Accept-Language", "zh-CN");
                con.setDoInput(true);

                if (post) {
                    //如果采用POST方式发送要访问的资源包括数据
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.connect();
                    con.getOutputStream().write(post_data.getBytes());
                    con.getOutputStream().flush();
                    con.getOutputStream().close();
                } else {
                    con.connect();
                }

                if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {			    	
                    BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

                    File save_file = new File(fileSavePath);//如果需要下载的文件存在，删除
                    // The parent directory of fileSavePath must already exist; otherwise
                    // createNewFile throws and the method returns false.
                    if (save_file.exists()) save_file.delete();
                    save_file.createNewFile();//创建新的文件

                    // Copies in 1024-byte chunks until read returns -1. A read timeout mid-stream
                    // throws, so saved stays false.
                    byte[] buf = new byte[1024];
                    FileOutputStream f_out_s = new FileOutputStream(fileSavePath);
                    try {
                        int tmp_size = 0;
                        while (true) {//读取流并保存到文件
                            tmp_size = bis.read(buf);
                            if (tmp_size == -1) break;
                            f_out_s.write(buf, 0, tmp_size);
                        }
                        f_out_s.flush();
                        saved = true;
                    } finally {
                        f_out_s.close();
                        if (!saved) save_file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null)
                    con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    public static boolean isAvailableNetwork(Activity activity) { 
        // Returns false when there is no active network, otherwise the active network's
        // isAvailable result. A true result does not show that a given server answers.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = manager.getActiveNetworkInfo(); 
        if (networkInfo != null) { 
            return networkInfo.isAvailable(); 
        } 
        return false; 
    }
    
}
