/*
 * Sends requests to a query-string HTTP API and parses the JSON replies. A caller passes a request
 * type code and a parameter object. CreateParamString turns them into a query, a new worker thread
 * runs the GET or POST, and parseJson fills the shared ResultData and PostResult fields that the
 * caller then reads. HttpGet and HttpPost block on a one-count latch until the worker counts it
 * down, so each public call is synchronous for its caller. Both public calls replace the result
 * fields and the latch before starting the worker, so calls on one instance must not overlap or
 * they overwrite each other's state.
 */
package com.talvobex.education.http;

import android.util.Log;

import com.talvobex.education.data.HttpTypeData.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance can serve any number of requests one after another, because each public call starts
 * from new result objects and a new latch.
 */
public class HttpHelper {
	
	// 操作传递
	public static final int HTTP_OPERATE_GET = 0;
	/**
	 * Only these two values are handled by the switch in httpThread.run, which picks doHttpGet or
	 * doHttpPost by them.
	 */
	public static final int HTTP_OPERATE_POST = 1;
	
	// ---------请求协议----------
	public static final int TYPE_LOGIN = 101;
	/**
	 * Each type code keys up to three switches: the query built in CreateParamString, the POST URL
	 * chosen in doHttpPost, and the response fields read in parseJson. A new request type needs a
	 * case in each of these it goes through.
	 */
	public static final int TYPE_USER_REGISTER = 102;
	public static final int TYPE_USER_SUGGEST = 103;
	
	public static final int TYPE_INFO_CLASSIFYLIST = 104;
	public static final int TYPE_INFO_LIST = 105;
	
	public static final int TYPE_LESSON_CLASSIFYLIST = 106;
	public static final int TYPE_LIST_WITH_REQUIRED = 107;
	public static final int TYPE_LIST_WITH_ATTENTION = 108;
	public static final int TYPE_LIST_WITH_GENERALLY = 109;
	public static final int TYPE_LIST_WITH_TOP = 110;
	public static final int TYPE_LESSON_LIST = 111;
	public static final int TYPE_LESSON_INFO = 112;
	public static final int TYPE_LESSON_SECTIONS = 113;
	public static final int TYPE_LESSON_ATTENTION = 114;
	public static final int TYPE_DISCUSS_LIST_LESSON = 115;
	public static final int TYPE_DISCUSS_LIST_USER = 116;
	public static final int TYPE_DISCUSS_ASK = 117;
	public static final int TYPE_DISCUSS_REPLY = 118;
	public static final int TYPE_LESSON_STUDYLOG = 119;
	public static final int TYPE_INFO_HOME = 120;
	public static final int TYPE_LESSON_GENERALLY = 121;
	public static final int TYPE_USER_START = 122;
	/**
	 * Sent as the user_timeflag query key, with username and action.
	 */
	public static final int TYPE_PLAY_FLAG = 123;
	
	// ---------请求协议路径----
	static final String PATH = System.getProperty("learning.api", "http://www.learning.example/api_v3");

	// ---------运行返回数据-----
	private String m_str_Get_Json;
	/**
	 * Written by the worker thread and read by the caller after the latch opens. It is set to null
	 * when the reply body is not JSON of the shape parseJson expects.
	 */
	private ResultData m_result_data = new ResultData();
	/**
	 * Holds the reply's code and result for the types whose ok branch reads them. It stays as
	 * newly built for non-200 replies, for requests that threw, and for types that read nothing,
	 * such as discuss replies.
	 */
	private PostResult m_post_result = new PostResult();
	
	// ----------------线程同步等待---------------
	private CountDownLatch m_cout_latch;
	
	/**
	 * Runs one request on its own thread and then counts down the latch, which releases the
	 * waiting HttpGet or HttpPost. The latch also orders the worker's writes to the result fields
	 * before the caller's reads once await returns.
	 */
	class httpThread implements Runnable{
		private int m_switch_operate;
		/**
		 * Query string from CreateParamString, appended to PATH by doHttpGet.
		 */
		private String m_http_param;		// for get
		private int m_type;
		/**
		 * Form fields for a POST; the three-argument constructor used for GET leaves this null.
		 */
		private List<BasicNameValuePair> m_pair;
		public httpThread(int operate, int itype, String param){
			m_switch_operate = operate;
			m_type = itype;
			m_http_param = param;
		}
		
		public httpThread(int operate, int itype, String param, List<BasicNameValuePair> pair){
			m_switch_operate = operate;
			m_type = itype;
			m_http_param = param;
			m_pair = pair;
			
		}
		/**
		 * countDown comes after the request method returns, so the caller resumes only once the
		 * reply has been read and parsed.
		 */
		public void run() {
			switch(m_switch_operate){
			case HTTP_OPERATE_GET:
				doHttpGet(m_type, m_http_param);
				m_cout_latch.countDown();
				break;
			case HTTP_OPERATE_POST:
				// doHttpPost declares throws Exception and catches nothing itself, so its
				// exceptions are caught here. Without this catch, a failed POST would skip
				// countDown and HttpPost would keep waiting.
				try {
					doHttpPost(m_type, m_http_param, m_pair);
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_cout_latch.countDown();
				break;
			}
			
		}
		
	}
	/**************************************************
	 * - 功 能 : HttpGet.
	 * - 参 数 : itype 种类、in_param 请求参数
	 * - 返 回 : 返回后以后都在解析出参数后最终在ResultData中返回！
	 * - 功能描述 : JSON解析失败的话返回为空
	 ************************************************/
	public ResultData HttpGet(int itype, Object in_param) throws Exception {
		// A new one-count latch per call; a latch that has already reached zero would let await
		// return at once, before the worker has finished.
		m_cout_latch = new CountDownLatch(1);
		m_result_data = new ResultData();	// 每次请求从空结果开始，失败时不返回上次的结果
		// Reset here too, because parseJson writes into both objects whichever public method
		// started the request.
		m_post_result = new PostResult();
		// CreateParamString runs on the calling thread before any thread starts. A parameter
		// object of the wrong class for itype therefore throws ClassCastException to this caller.
		new Thread(new httpThread(HTTP_OPERATE_GET, itype, 
				CreateParamString(itype, in_param))).start();
		
		// Blocks until the worker counts down; interrupting the waiting thread makes await throw
		// InterruptedException out of this method.
		m_cout_latch.await();
		
		// Null here means parseJson failed on the body. A fresh, unfilled object means the status
		// was not 200 or the request threw before parsing.
		return m_result_data;
	}
	
	/**************************************************
	 * - 功 能 : HttpPost.
	 * - 参 数 : itype 种类、in_param 请求参数、pair 表单数据
	 * - 返 回 : 解析出的返回码和结果
	 ************************************************/
	public PostResult HttpPost(int itype, Object in_param, List<BasicNameValuePair> pair) throws Exception {
		m_cout_latch = new CountDownLatch(1);
		m_result_data = new ResultData();
		m_post_result = new PostResult();
		// pair is handed to the worker as it is and becomes the POST form body.
		new Thread(new httpThread(HTTP_OPERATE_POST, itype, 
				CreateParamString(itype, in_param), pair)).start();
		
		m_cout_latch.await();
		// Only the parsed code and result reach the caller; any lists parsed into m_result_data
		// are not returned by this method.
		return m_post_result;
	}

	/**************************************************
	 * - 功 能 : 执行HttpGet操作.
	 * - 参 数 : itype 请求类型、param 请求参数
	 * - 功能描述 : 返回200时解析JSON，异常只打印
	 ************************************************/
	private void doHttpGet(int itype, String param) {
		// A new client per request; the finally block shuts down its connection manager, so no
		// connection outlives the call.
		HttpClient httpclient = new DefaultHttpClient();
		// The logged URL masks the password. The pattern [^&]* stops at the next ampersand, and an
		// ampersand inside the URL-encoded password appears as %26. So ...&password=a%26b is
		// logged as ...&password=***.
		Log.i("zc", "http address : "+ PATH + param.replaceAll("password=[^&]*", "password=***"));
		try {
			// PATH plus the query. For example, TYPE_INFO_LIST with classify 3 and page 2 requests
			// PATH followed by ?k=info_list&classify=3&page=2.
			HttpGet httpget = new HttpGet(PATH + param);
			HttpResponse response = httpclient.execute(httpget);
			// Only a 200 reply is read and parsed; any other status leaves both result objects as
			// the public method created them.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				// The raw body is kept in m_str_Get_Json as well as being parsed, so the last
				// reply text stays on the instance.
				m_str_Get_Json = inStream2String(inputStream);	
				parseJson(itype, m_str_Get_Json);
			}
		} catch (ClientProtocolException e) {
			// Any exception inside the try, including runtime ones thrown while parsing, is only
			// printed. The caller then sees the unfilled result object.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**************************************************
	 * - 功 能 : 执行HttpPost操作.
	 * - 参 数 : itype 请求类型、param 请求参数、pair 表单数据
	 * - 功能描述 : 返回200时解析JSON
	 ************************************************/
	private void doHttpPost(int itype, String param, List<BasicNameValuePair> pair) throws Exception {
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = null;
		
		// The POST URL is chosen by type and only TYPE_USER_REGISTER has one. Its API key goes in
		// the URL, while the user fields travel in the form body.
		switch(itype)
		{
		case TYPE_USER_REGISTER: 
			httppost = new HttpPost(PATH + "?k=user_register");
			break;
		}
		
		try {
			// The name/value pairs are URL-encoded into an application/x-www-form-urlencoded
			// request body.
			HttpEntity entity = new UrlEncodedFormEntity(pair);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			
			// As with GET, only a 200 reply is parsed. Exceptions leave the method for the catch
			// in httpThread.run, while finally still shuts down the client.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = response.getEntity().getContent();
				m_str_Get_Json = inStream2String(inputStream);	
				parseJson(itype, m_str_Get_Json);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**************************************************
	 * - 功 能 : 创建Http请求参数.
	 * - 参 数 : iType 请求的相关类型、in_param 相关的请求参数
	 * - 返 回 : 加入参数的URL字串
	 ************************************************/
	private String CreateParamString(int iType, Object in_param) throws UnsupportedEncodingException {
		// Builds only the query part, starting with ?k= and the API key; the caller prepends PATH.
		// An unknown type falls to default and yields the empty string, so the request goes to
		// PATH with no query.
		String retString = "";
		switch(iType){
		// Username and password are URL-encoded, so characters such as & or = in them cannot split
		// the query.
		case TYPE_LOGIN:	// 登录
			retString += "?k=user_login&device_type=android&username=" 
							+URLEncoder.encode(((Login_Param)in_param).username,"utf-8")
							+"&password=" + URLEncoder.encode(((Login_Param)in_param).password,"utf-8");
			break;
		// Username is appended without encoding while the other text fields are encoded, so a
		// username must already be safe to place in a query.
		case TYPE_USER_SUGGEST	:
			retString += "?k=user_suggest&username=" 
							+((User_Suggest_Param)in_param).username
							+"&nickname=" + URLEncoder.encode(((User_Suggest_Param)in_param).nickname,"utf-8")
							+"&title=" + URLEncoder.encode(((User_Suggest_Param)in_param).title,"utf-8")
							+"&content=" + URLEncoder.encode(((User_Suggest_Param)in_param).content,"utf-8")
							+"&realname=" + URLEncoder.encode(((User_Suggest_Param)in_param).realname,"utf-8");
			break;
		case TYPE_USER_REGISTER:	// 注册
			retString += "?k=user_register&username=" 
					+((User_Register_Param)in_param).username
					+"&real_name=" + URLEncoder.encode(((User_Register_Param)in_param).real_name,"utf-8")
					+"&id_card=" + URLEncoder.encode(((User_Register_Param)in_param).id_card,"utf-8");
			break;
		case TYPE_INFO_CLASSIFYLIST:
			retString += "?k=info_classifylist";
			break;
		// classify and page are appended as they are, with no encoding and no default values.
		case TYPE_INFO_LIST:
			retString += "?k=info_list&classify=" 
							+((Info_List_Param)in_param).classify
							+"&page=" + ((Info_List_Param)in_param).page;
			break;
		case TYPE_LESSON_CLASSIFYLIST:
			retString += "?k=lesson_classifylist";
			break;
		case TYPE_LIST_WITH_REQUIRED:
			retString += "?k=lesson_list_with_required&username=" 
							+((My_Lesson_Param)in_param).username;
			break;
		case TYPE_LIST_WITH_ATTENTION:
			retString += "?k=lesson_list_with_attention&username=" 
							+((My_Lesson_Param)in_param).username;
			break;
		case TYPE_LIST_WITH_GENERALLY:
			retString += "?k=lesson_list_with_generally&username=" 
							+((My_Lesson_Param)in_param).username;
			break;
		// Username is optional: a null username gives just ?k=lesson_list_with_top.
		case TYPE_LIST_WITH_TOP:
			retString += "?k=lesson_list_with_top";
			
			if(((My_Lesson_Param)in_param).username != null)
				retString += "&username=" 
							+((My_Lesson_Param)in_param).username;
			break;
		// Each filter is added only when set, with null strings and page 0 left out. For example,
		// find "a b" with the other fields null and page 0 gives ?k=lesson_list&find=a+b.
		case TYPE_LESSON_LIST:
			retString += "?k=lesson_list";
			
			if(((Lesson_List_Param)in_param).username != null)
				retString += "&username=" 
							+((Lesson_List_Param)in_param).username;
			if(((Lesson_List_Param)in_param).find != null)
				retString += "&find=" 
							+URLEncoder.encode(((Lesson_List_Param)in_param).find,"utf-8");
			if(((Lesson_List_Param)in_param).classify != null)
				retString += "&classify=" 
							+((Lesson_List_Param)in_param).classify;
			if(((Lesson_List_Param)in_param).page != 0)
				retString += "&page=" 
							+((Lesson_List_Param)in_param).page;
			break;
		// course_code is always appended, even when null; username is added only when it is not
		// null.
		case TYPE_LESSON_INFO:
			retString += "?k=lesson_info&course_code="+((Lesson_Info_Param)in_param).course_code;
			
			if(((Lesson_Info_Param)in_param).username != null)
				retString += "&username=" 
							+((Lesson_Info_Param)in_param).username;
			break;
		case TYPE_LESSON_SECTIONS:
			retString += "?k=lesson_sections&course_code="+((Lesson_Sections_Param)in_param).course_code;
			
			if(((Lesson_Sections_Param)in_param).username != null)
				retString += "&username=" 
							+((Lesson_Sections_Param)in_param).username;
			break;
		// action goes in as stored. device_type is fixed to android, as in the login and study-log
		// queries.
		case TYPE_LESSON_ATTENTION:		// 关注课程
			retString += "?k=lesson_attention&course_code="
							+((Lesson_Attention_Param)in_param).course_code
					+ "&username=" + ((Lesson_Attention_Param)in_param).username
					+ "&action=" + ((Lesson_Attention_Param)in_param).action
					+ "&device_type=android";
					
			break;
		// This type and TYPE_DISCUSS_LIST_USER share the discuss_list key and differ only in
		// filtering by course_code or by username. parseJson reads both replies the same way.
		case TYPE_DISCUSS_LIST_LESSON:	// 课程讨论列表接口
			retString += "?k=discuss_list&course_code=" + ((Lesson_Discuss_Code_Param)in_param).course_code;
			break;
		case TYPE_DISCUSS_LIST_USER:	// 课程讨论列表接口
			retString += "?k=discuss_list&username=" + ((Lesson_Discuss_Username_Param)in_param).username;
			break;
		case TYPE_DISCUSS_ASK:	// 课程问答提交接口
			retString += "?k=discuss_ask&course_code=" + ((Discuss_Ask_Param)in_param).course_code
					+"&username=" + ((Discuss_Ask_Param)in_param).username
					+"&nickname=" + URLEncoder.encode(((Discuss_Ask_Param)in_param).nickname,"utf-8")
					+"&title=" + URLEncoder.encode(((Discuss_Ask_Param)in_param).title,"utf-8")
					+"&content=" + URLEncoder.encode(((Discuss_Ask_Param)in_param).content ,"utf-8");
			break;
		// Only content is URL-encoded here; discuss_id, username and nickname are appended as they
		// are.
		case TYPE_DISCUSS_REPLY	:
			retString += "?k=discuss_reply&discuss_id=" + ((Discuss_Reply_Param)in_param).discuss_id
					+"&username=" + ((Discuss_Reply_Param)in_param).username
					+"&nickname=" + ((Discuss_Reply_Param)in_param).nickname
					+"&content=" + URLEncoder.encode(((Discuss_Reply_Param)in_param).content ,"utf-8");
			break;
		// The three time strings are URL-encoded. section_id and the two dot positions are
		// appended as they are, and device_type is fixed to android.
		case TYPE_LESSON_STUDYLOG:
			retString += "?k=lesson_studylog&username=" + ((Lesson_Studu_Log_Param)in_param).username
			+"&course_code=" + ((Lesson_Studu_Log_Param)in_param).course_code
			+"&section_id=" + ((Lesson_Studu_Log_Param)in_param).section_id
			+"&start_time=" + URLEncoder.encode(((Lesson_Studu_Log_Param)in_param).start_time,"utf-8");
			retString += "&finish_time=" + URLEncoder.encode(((Lesson_Studu_Log_Param)in_param).finish_time,"utf-8")
			+"&study_time=" + URLEncoder.encode(((Lesson_Studu_Log_Param)in_param).study_time,"utf-8")
			+"&start_dot=" + ((Lesson_Studu_Log_Param)in_param).start_dot
			+"&end_dot=" + ((Lesson_Studu_Log_Param)in_param).end_dot
			+"&device_type=android";
			break;
		case TYPE_INFO_HOME	:
			retString += "?k=info_home";
			break;
		case TYPE_LESSON_GENERALLY:
			retString += "?k=lesson_generally&course_code="
							+((Lesson_Generally_Param)in_param).course_code
					+ "&username=" + ((Lesson_Generally_Param)in_param).username;
					
			break;
		case TYPE_USER_START:	// 开始接口
			retString += "?k=user_start";
			break;
		// Uses the user_timeflag key rather than one matching the constant's name.
		case TYPE_PLAY_FLAG	:
			retString += "?k=user_timeflag&username=" + ((User_Time_Flag)in_param).username
					+ "&action=" + ((User_Time_Flag)in_param).action;
			break;
		default:
			break;
		}
		// Never null; at least the empty string.
		return retString;
	}	
	
	/**************************************************
	 * - 功 能 : JSON解析.
	 * - 参 数 : itype 请求类型、strResult 解析的JSON数据
	 * - 功能描述 : 结果写入m_result_data和m_post_result，JSON数据非法时m_result_data置为空
	 ************************************************/
	private void parseJson(int itype, String strResult) {
		// The body must be an object holding a response object, whose result string picks the
		// branch. ok reads type-specific fields, error reads code and message, and any other value
		// leaves only result set.
		try {
			JSONObject jsonObj = (new JSONObject(strResult)).getJSONObject("response");
			m_result_data.result = jsonObj.getString("result");
			if(m_result_data.result.equals("ok")){
				// 需要解析更详细的数据...
				switch(itype){
				// Login returns a single userinfo object, stored as a one-item list, so callers
				// read it at index 0.
				case TYPE_LOGIN:
					{
						// Each ok branch that reads code and result does so first. If a later key
						// is missing, m_post_result keeps these two values even though
						// m_result_data is then set to null.
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						Login_Return item = new Login_Return();
						m_result_data.list_obj = new ArrayList<Object>();
						JSONObject json_obj = jsonObj.getJSONObject("userinfo");
						item.userinfo_id = json_obj.getInt("id");
						item.userinfo_real_name = json_obj.getString("real_name");
						item.userinfo_nick_name = json_obj.getString("nick_name");
						item.userinfo_level = json_obj.getInt("level");
						item.userinfo_fund = json_obj.getInt("fund");
						m_result_data.list_obj.add(item);
					}
					break;
				case TYPE_USER_REGISTER:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				case TYPE_USER_SUGGEST	:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				case TYPE_INFO_CLASSIFYLIST:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					JSONArray jsonArray = jsonObj.getJSONArray("classifylist");
					m_result_data.list_obj = new ArrayList<Object>(); 

					for(int i=0; i<jsonArray.length(); i++) {
						// Each element taken with opt(i) is cast to JSONObject, so every array
						// entry is expected to be an object.
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Info_Classifylist_Return item = new Info_Classifylist_Return();
						item.id = obj.getInt("id");
						item.name = obj.getString("name");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_INFO_LIST	:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					m_result_data.list_obj = new ArrayList<Object>(); 

					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Info_List_Return item = new Info_List_Return();
						item.id = obj.getInt("id");
						item.title = obj.getString("title");
						item.summary = obj.getString("summary");
						item.issue_date = obj.getString("issue_date");
						item.url = obj.getString("url");
						
						m_result_data.list_obj.add(item);
					}
					// more_url is read after the rows. If that key is missing, the whole parse
					// fails and the rows already built are dropped along with m_result_data.
					m_result_data.more_url = jsonObj.getString("more_url");
				}
					break;
				case TYPE_LESSON_CLASSIFYLIST:
					{
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						JSONArray jsonArray = jsonObj.getJSONArray("classifylist");
						m_result_data.list_obj = new ArrayList<Object>(); 

						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject obj = (JSONObject)jsonArray.opt(i);
							Lesson_Classifylist_Return item = new Lesson_Classifylist_Return();
							item.id = obj.getInt("id");
							item.parent_id = obj.getInt("parent_id");
							item.name = obj.getString("name");
							item.layer = obj.getInt("layer");
							item.code = obj.getString("code");
							item.lesson_count = obj.getInt("lesson_count");
							// Two levels are read: each top category gets a new list of its direct
							// children, and the children's own children key is not read.
							item.list_classify = new ArrayList<Lesson_Classifylist_Return>(); 
							// 子分类
							JSONArray jsonArray2 = obj.getJSONArray("children");
							for(int j=0; j<jsonArray2.length(); j++)
							{
								JSONObject _obj = (JSONObject)jsonArray2.opt(j);
								Lesson_Classifylist_Return _item = new Lesson_Classifylist_Return();
								_item.id = _obj.getInt("id");
								_item.parent_id = _obj.getInt("parent_id");
								_item.name = _obj.getString("name");
								_item.layer = _obj.getInt("layer");
								_item.code = _obj.getString("code");
								_item.lesson_count = _obj.getInt("lesson_count");
								
								item.list_classify.add(_item);
							}
							m_result_data.list_obj.add(item);
						}
					}
					break;
				// The required, attention, generally and top lists, and TYPE_LESSON_LIST, all read
				// the same nine fields per lesson into My_lesson_Return.
				case TYPE_LIST_WITH_REQUIRED:
					{
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						JSONArray jsonArray = jsonObj.getJSONArray("lessons");
						m_result_data.list_obj = new ArrayList<Object>(); 

						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject obj = (JSONObject)jsonArray.opt(i);
							My_lesson_Return item = new My_lesson_Return();
							item.id = obj.getInt("id");		/* 课程id */
							item.code = obj.getString("code");
							item.name = obj.getString("name");
							item.img = obj.getString("img");
							item.is_download = obj.getInt("is_download");
							item.intro = obj.getString("intro");
							item.score = obj.getInt("score");
							item.score_num = obj.getInt("score_num");
							item.teacher = obj.getString("teacher");
							
							m_result_data.list_obj.add(item);
						}
					}
					break;
				case TYPE_LIST_WITH_ATTENTION:
					{
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						JSONArray jsonArray = jsonObj.getJSONArray("lessons");
						m_result_data.list_obj = new ArrayList<Object>(); 

						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject obj = (JSONObject)jsonArray.opt(i);
							My_lesson_Return item = new My_lesson_Return();
							item.id = obj.getInt("id");		/* 课程id */
							item.code = obj.getString("code");
							item.name = obj.getString("name");
							item.img = obj.getString("img");
							item.is_download = obj.getInt("is_download");
							item.intro = obj.getString("intro");
							item.score = obj.getInt("score");
							item.score_num = obj.getInt("score_num");
							item.teacher = obj.getString("teacher");
							
							m_result_data.list_obj.add(item);
						}
					}
					break;
				case TYPE_LIST_WITH_GENERALLY:
					{
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						JSONArray jsonArray = jsonObj.getJSONArray("lessons");
						m_result_data.list_obj = new ArrayList<Object>(); 

						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject obj = (JSONObject)jsonArray.opt(i);
							My_lesson_Return item = new My_lesson_Return();
							item.id = obj.getInt("id");		/* 课程id */
							item.code = obj.getString("code");
							item.name = obj.getString("name");
							item.img = obj.getString("img");
							item.is_download = obj.getInt("is_download");
							item.intro = obj.getString("intro");
							item.score = obj.getInt("score");
							item.score_num = obj.getInt("score_num");
							item.teacher = obj.getString("teacher");
							
							m_result_data.list_obj.add(item);
						}
					}
					break;
				case TYPE_LIST_WITH_TOP:
					{
						m_post_result.code = jsonObj.getInt("code");
						m_post_result.result = jsonObj.getString("result");
						JSONArray jsonArray = jsonObj.getJSONArray("lessons");
						m_result_data.list_obj = new ArrayList<Object>(); 

						for(int i=0; i<jsonArray.length(); i++) {
							JSONObject obj = (JSONObject)jsonArray.opt(i);
							My_lesson_Return item = new My_lesson_Return();
							item.id = obj.getInt("id");		/* 课程id */
							item.code = obj.getString("code");
							item.name = obj.getString("name");
							item.img = obj.getString("img");
							item.is_download = obj.getInt("is_download");
							item.intro = obj.getString("intro");
							item.score = obj.getInt("score");
							item.score_num = obj.getInt("score_num");
							item.teacher = obj.getString("teacher");
							
							m_result_data.list_obj.add(item);
						}
					}
					break;
				case TYPE_LESSON_LIST	:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					// total is read as its own field, so it need not equal the number of entries
					// in lessons.
					m_result_data.total = jsonObj.getInt("total");
					JSONArray jsonArray = jsonObj.getJSONArray("lessons");
					m_result_data.list_obj = new ArrayList<Object>(); 

					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						My_lesson_Return item = new My_lesson_Return();
						item.id = obj.getInt("id");		/* 课程id */
						item.code = obj.getString("code");
						item.name = obj.getString("name");
						item.img = obj.getString("img");
						item.is_download = obj.getInt("is_download");
						item.intro = obj.getString("intro");
						item.score = obj.getInt("score");
						item.score_num = obj.getInt("score_num");
						item.teacher = obj.getString("teacher");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_LESSON_INFO:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					Lesson_Info_Return item = new Lesson_Info_Return();
					m_result_data.list_obj = new ArrayList<Object>();
					// info is a single object, again wrapped as a one-item list.
					JSONObject json_obj = jsonObj.getJSONObject("info");
					item.id = json_obj.getInt("id");
					item.code = json_obj.getString("code");
					item.name = json_obj.getString("name");
					item.score_num = json_obj.getInt("score_num");
					item.video_time = json_obj.getInt("video_time");
					item.learned_time = json_obj.getInt("learned_time");
					item.level = json_obj.getInt("level");
					item.intro = json_obj.getString("intro");
					item.teacher_name = json_obj.getString("teacher_name");
					item.teacher_intro = json_obj.getString("teacher_intro");
					item.is_required = json_obj.getInt("is_required");
					item.is_attention = json_obj.getInt("is_attention");
					item.is_generally = json_obj.getInt("is_generally");
					m_result_data.list_obj.add(item);
				}	
					break;
				case TYPE_LESSON_SECTIONS:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					JSONArray jsonArray = jsonObj.getJSONArray("sections");
					m_result_data.list_obj = new ArrayList<Object>(); 

					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Lesson_Sections_Return item = new Lesson_Sections_Return();
						item.id = obj.getInt("id");
						item.parent_id = obj.getInt("parent_id");
						item.name = obj.getString("name");
						item.layer = obj.getInt("layer");
						item.code = obj.getString("code");
						item.video = obj.getString("video");
						// video_time is read as a string here, while TYPE_LESSON_INFO reads its
						// video_time as an int.
						item.video_time = obj.getString("video_time");
						item.max_dot = obj.getInt("max_dot");
						item.cur_dot = obj.getInt("cur_dot");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_LESSON_ATTENTION	:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				case TYPE_DISCUSS_LIST_LESSON:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					JSONArray jsonArray = jsonObj.getJSONArray("discusslist");
					m_result_data.list_obj = new ArrayList<Object>(); 
					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Lesson_Discuss_List_Return item = new Lesson_Discuss_List_Return();
						item.id = obj.getInt("id");
						item.title = obj.getString("title");
						item.nickname = obj.getString("nickname");
						item.create_date = obj.getString("create_date");
						item.last_reply_nickname = obj.getString("last_reply_nickname");
						item.course_code = obj.getString("course_code");
						item.course_name = obj.getString("course_name");
						item.url = obj.getString("url");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_DISCUSS_LIST_USER	:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					
					JSONArray jsonArray = jsonObj.getJSONArray("discusslist");
					m_result_data.list_obj = new ArrayList<Object>(); 
					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Lesson_Discuss_List_Return item = new Lesson_Discuss_List_Return();
						item.id = obj.getInt("id");
						item.title = obj.getString("title");
						item.nickname = obj.getString("nickname");
						item.create_date = obj.getString("create_date");
						item.last_reply_nickname = obj.getString("last_reply_nickname");
						item.course_code = obj.getString("course_code");
						item.course_name = obj.getString("course_name");
						item.url = obj.getString("url");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_DISCUSS_ASK:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				// No field is read for a discuss reply, so only m_result_data.result is set and
				// m_post_result stays as created.
				case TYPE_DISCUSS_REPLY	:
					break;
				case TYPE_LESSON_STUDYLOG:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				case TYPE_INFO_HOME	:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					m_result_data.schedule_url = jsonObj.getString("schedule_url");
					// Industries go into list_obj and notices into list_obj2. Both arrays are
					// fetched before either list is filled, so a missing notices key fails before
					// any item is built.
					JSONArray jsonArray = jsonObj.getJSONArray("industries");
					JSONArray jsonArray2 = jsonObj.getJSONArray("notices");
					m_result_data.list_obj = new ArrayList<Object>(); 
					m_result_data.list_obj2 = new ArrayList<Object>();

					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Info_Home_Industries_Return item = new Info_Home_Industries_Return();
						
						item.id = obj.getInt("id");
						item.title = obj.getString("title");
						item.img = obj.getString("img");
						item.url = obj.getString("url");	/* 详细url */
						
						m_result_data.list_obj.add(item);
					}
					for(int i=0; i<jsonArray2.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray2.opt(i);
						Info_Home_Notices_Return item = new Info_Home_Notices_Return();
						
						item.id = obj.getInt("id");
						item.title = obj.getString("title");
						item.img = obj.getString("img");
						item.summary = obj.getString("summary");
						item.url = obj.getString("url");	/* 详细url */
						
						m_result_data.list_obj2.add(item);
					}
				}
					break;
				case TYPE_LESSON_GENERALLY:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				case TYPE_USER_START:
				{
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					JSONArray jsonArray = jsonObj.getJSONArray("ad");
					m_result_data.list_obj = new ArrayList<Object>(); 
					for(int i=0; i<jsonArray.length(); i++) {
						JSONObject obj = (JSONObject)jsonArray.opt(i);
						Ad_User_Start_Return item = new Ad_User_Start_Return();
						
						item.img = obj.getString("img");
						item.url = obj.getString("url");
						
						m_result_data.list_obj.add(item);
					}
				}
					break;
				case TYPE_PLAY_FLAG	:
					m_post_result.code = jsonObj.getInt("code");
					m_post_result.result = jsonObj.getString("result");
					break;
				}
			}else if(m_result_data.result.equals("error")){
				m_result_data.code = jsonObj.getInt("code");
				m_result_data.message = jsonObj.getString("message");
			}	
		
		} catch (JSONException e) {
			Log.i("zc", "Json parse error----------------------");
			e.printStackTrace();
			Log.i("zc", new StringBuilder().append("JSON:")
					.append(strResult).toString());
			Log.i("zc", new StringBuilder().append("JSON:")
					.append(e.getMessage()).toString());
			Log.i("zc", "Json parse error----------------------");
			// A missing key or wrong value type in any branch ends here. The raw body and the
			// error message are logged, then m_result_data becomes null, which is what HttpGet
			// returns.
			m_result_data = null;
		}
	}
	/**************************************************
	 * - 功 能 : 输入流转换字串
	 * - 参 数 : is 输入流
	 * - 返 回 : 转换后的字串
	 * - 功能描述 : 转换成字串便于JSON解析
	 ************************************************/
	private String inStream2String(InputStream is) throws Exception {
		// Collects every byte before decoding, so a multibyte character split across two 1024-byte
		// reads is still decoded whole.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			// read returns -1 only at end of stream; any other count, zero included, is written
			// and the loop reads again.
			int len = is.read(buf);
			if (len == -1)
				break;
			baos.write(buf, 0, len);
		}
		// Decoded with the platform default charset. An empty body gives an empty string, which
		// JSONObject rejects, so parseJson turns it into a null result.
		return new String(baos.toByteArray());
	}
	
}
