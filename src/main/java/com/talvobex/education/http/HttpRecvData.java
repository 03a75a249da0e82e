/*
 * Wraps each server request in a static method that fills a typed parameter object, calls HttpGet
 * on one shared HttpHelper with a request-type constant, and reads the returned ResultData. A
 * result of "ok" has its list_obj entries cast to the matching return type and copied out. A
 * result of "error" only logs the message, and any other result is ignored, so callers get an
 * empty list or null instead of an exception. Several requests send the static UserName, so it
 * must be set before they are called. Exceptions thrown by HttpGet are not caught and reach the
 * caller.
 */
package com.talvobex.education.http;

import android.util.Log;

import com.talvobex.education.data.HttpTypeData.Ad_User_Start_Return;
import com.talvobex.education.data.HttpTypeData.Info_Classifylist_Return;
import com.talvobex.education.data.HttpTypeData.Lesson_Attention_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Classifylist_Return;
import com.talvobex.education.data.HttpTypeData.Lesson_Discuss_Code_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Discuss_List_Return;
import com.talvobex.education.data.HttpTypeData.Lesson_Discuss_Username_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Generally_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Info_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Info_Return;
import com.talvobex.education.data.HttpTypeData.Lesson_Sections_Param;
import com.talvobex.education.data.HttpTypeData.Lesson_Sections_Return;
import com.talvobex.education.data.HttpTypeData.ResultData;

import java.util.ArrayList;
import java.util.List;

public class HttpRecvData {
	//-创建联网类对象
	private static HttpHelper helper = new HttpHelper();
	
	/**
	 * These fields hold the user's identity. UserName is read by the lesson info, section,
	 * attention and generally requests as their username parameter.
	 */
	public static	String		UserName;
	public static	String		RealName;
	public static	String		NickName;
	public static	int			UserLevel;
	public static	int			UserFund;
	public static	Boolean		isLogin = false;
	
	//-资讯分类列表
	public static	List<Info_Classifylist_Return>			Info_Classifylist_List_Data;
	//-课程分类列表
	public static	List<Lesson_Classifylist_Return>			Lesson_Classifylist_List_Data;
	//-广告信息
	public static	List<Ad_User_Start_Return>				ad_list_Data;
	
	//-获取资讯分类列表
	public static void	GetInfoClassifylist() throws Exception
	{
		// The field is replaced before the request is sent. After an error, an unknown result or
		// an exception, it therefore holds an empty list, not the previous categories.
		Info_Classifylist_List_Data = new ArrayList<Info_Classifylist_Return>();
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_INFO_CLASSIFYLIST, null);
		// Only "ok" fills the list. "error" logs the server message, and any other result value
		// leaves the list empty without a log line.
		if(res_data.result.equals("ok"))
		{
			Log.i("zc", "资讯分类 Ok : " + res_data.list_obj.size());
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				Info_Classifylist_List_Data.add((Info_Classifylist_Return)res_data.list_obj.get(i));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
	}
	//-获取课程信息
	public static Lesson_Info_Return	GetLessonInfoByCode(String course_code) throws Exception
	{
		// This stays null unless the result is "ok", so callers must check for null before using
		// the lesson.
		Lesson_Info_Return lesson_info;
		Lesson_Info_Param param = new Lesson_Info_Param();
		param.username = UserName;
		param.course_code = course_code;
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_INFO, param);
		if(res_data.result.equals("ok"))
		{
			// Only the first entry of list_obj is used as the lesson record.
			lesson_info = (Lesson_Info_Return)res_data.list_obj.get(0);
		}
		else if(res_data.result.equals("error"))
		{
			lesson_info = null;
			Log.i("zc", "Error : " + res_data.message);
		}
		else
		{
			lesson_info = null;
		}
		
		return lesson_info;
	}
	//-获取课程分类列表
	public static void	GetLessonClassifylist() throws Exception
	{
		// As with the info categories, the field is reset first, so it is empty whenever the
		// request does not succeed.
		Lesson_Classifylist_List_Data = new ArrayList<Lesson_Classifylist_Return>();
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_CLASSIFYLIST, null);
		if(res_data.result.equals("ok"))
		{
			Log.i("zc", "课程分类 Ok : " + res_data.list_obj.size());
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				Lesson_Classifylist_List_Data.add((Lesson_Classifylist_Return)res_data.list_obj.get(i));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
	}
	//-获取节信息列表
	public static List<Lesson_Sections_Return>		GetLessonSectionByCode(String code) throws Exception
	{
		// The list is kept local instead of in a static field, so each call returns its own list,
		// which is empty when the request does not succeed.
		List<Lesson_Sections_Return> lesson_list = new ArrayList<Lesson_Sections_Return>();
		
		Lesson_Sections_Param param = new Lesson_Sections_Param();
		param.course_code = code;
		param.username = UserName;
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_SECTIONS, param);
		if(res_data.result.equals("ok"))
		{
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				lesson_list.add(((Lesson_Sections_Return)res_data.list_obj.get(i)));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
		return lesson_list;
	}
	//-获取课程评论
	public static List<Lesson_Discuss_List_Return>	GetDiscussByCode(String code) throws Exception
	{
		List<Lesson_Discuss_List_Return> discuss_list = new ArrayList<Lesson_Discuss_List_Return>();
		
		Lesson_Discuss_Code_Param param = new Lesson_Discuss_Code_Param();
		// Only the course code is sent here. Unlike the section and info requests, no username is
		// attached.
		param.course_code = code;
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_DISCUSS_LIST_LESSON, param);
		if(res_data.result.equals("ok"))
		{
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				discuss_list.add(((Lesson_Discuss_List_Return)res_data.list_obj.get(i)));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
		return discuss_list;
	}
	//-获取用户的评论
	public static List<Lesson_Discuss_List_Return>	GetDiscussByUser(String user) throws Exception
	{
		List<Lesson_Discuss_List_Return> discuss_list = new ArrayList<Lesson_Discuss_List_Return>();
		
		Lesson_Discuss_Username_Param param = new Lesson_Discuss_Username_Param();
		// This uses the given user name, not the static UserName, so comments of any user can be
		// fetched.
		param.username = user;
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_DISCUSS_LIST_USER, param);
		if(res_data.result.equals("ok"))
		{
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				discuss_list.add(((Lesson_Discuss_List_Return)res_data.list_obj.get(i)));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
		return discuss_list;
	}
	//-关注操作
	public static void SetLessonAttention(String code,boolean type) throws Exception
	{
		Lesson_Attention_Param param = new Lesson_Attention_Param();
		param.username = UserName;
		param.course_code = code;
		// true sends the action "attention" and false sends "cancel". The outcome is only logged,
		// not returned.
		if (type == true)
		{
			param.action = "attention";
		}
		else
		{
			param.action = "cancel";
		}
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_ATTENTION, param);
		if(res_data.result.equals("ok"))
		{
			Log.i("zc", "关注操作 Ok ! ");
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
	}
	//-普通课
	public static void SetLessonGenerally(String code) throws Exception
	{
		Lesson_Generally_Param param = new Lesson_Generally_Param();
		param.username = UserName;
		param.course_code = code;
		
		// The stored user name is sent with the course code. Nothing is returned, so success shows
		// only in the log.
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_LESSON_GENERALLY, param);
		if(res_data.result.equals("ok"))
		{
			Log.i("zc", "普通课操作 Ok ! ");
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
	}
	//-获取广告信息
	public static	List<Ad_User_Start_Return> GetAdInformation() throws Exception
	{
		// The list is stored in the static field and also returned, so the caller and the field
		// share the same list object. It is reset first, so a failed call leaves it empty.
		ad_list_Data = new ArrayList<Ad_User_Start_Return>();
		
		ResultData res_data = helper.HttpGet(HttpHelper.TYPE_USER_START, null);
		if(res_data.result.equals("ok"))
		{
			for (int i = 0; i < res_data.list_obj.size(); ++i)
			{
				ad_list_Data.add((Ad_User_Start_Return)res_data.list_obj.get(i));
			}
		}
		else if(res_data.result.equals("error"))
		{
			Log.i("zc", "Error : " + res_data.message);
		}
		return ad_list_Data;
		
	}
}
