/*
 * Groups the request and reply shapes of the app's HTTP calls as nested classes with public fields
 * and no behaviour. Types ending in Param hold request values, types ending in Return hold one
 * item of a reply, and ResultData holds the shared reply header plus untyped lists. Every field
 * name keeps a lowercase underscore form. Several shapes repeat one another, such as
 * My_lesson_Return and Lesson_List_Return, or User_register_Return and PostResult.
 */
package com.talvobex.education.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HttpTypeData
{
	public static class Login_Param
	{
		public String username;
		public String password;
	}

	public static class Login_Return
	{
		public int userinfo_id;
		public String userinfo_real_name;
		public String userinfo_nick_name;
		public int userinfo_level;
		public int userinfo_fund;
	}

	public static class User_Register_Param
	{
		public String real_name;
		public String id_card;
		public String username;
	}

	/**
	 * Same two fields as PostResult: a numeric code and a result string.
	 */
	public static class User_register_Return
	{
		public int code;
		public String result;
	}

	public static class User_Suggest_Param
	{
		public String username;
		public String realname;
		public String title;
		public String nickname;
		public String content;
	}

	public static class Info_Classifylist_Return
	{
		public int id;
		public String name;
	}

	public static class Info_List_Param
	{
		public int page;
		public int classify;
	}

	public static class Info_List_Return
	{
		public int id;
		public String url;
		public String title;
		public String issue_date;
		public String summary;
	}

	/**
	 * Recursive category node: list_classify nests children of this same type, while parent_id and
	 * layer give each node's place in the tree, so one item can carry a whole subtree.
	 */
	public static class Lesson_Classifylist_Return
	{
		public String code;
		public int id;
		public int parent_id;
		public String name;
		public int layer;
		public int lesson_count;
		public ArrayList<Lesson_Classifylist_Return> list_classify;
	}

	/**
	 * Field for field identical to Lesson_List_Return, so the two stay interchangeable only while
	 * they are edited together.
	 */
	public static class My_lesson_Return
	{
		// for lesson
		public String code;
		public int id;
		public String name;
		public String img;
		public int score_num;
		public int score;
		public String teacher;
		public String intro;
		public int is_download;
	}

	public static class My_Lesson_Param
	{
		public String username;
	}

	public static class Lesson_List_Param
	{
		public String username;
		public int page;
		public String classify;
		public String find;
	}

	public static class Lesson_List_Return
	{
		public String code;
		public int id;
		public String name;
		public String img;
		public int score_num;
		public int score;
		public String teacher;
		public String intro;
		public int is_download;
	}

	public static class Lesson_Info_Param
	{
		public String username;
		public String course_code;
	}

	public static class Lesson_Info_Return
	{
		public String code;
		public int id;
		public String name;
		public String intro;
		public int score_num;
		public int video_time;
		public int level;
		public String teacher_name;
		public String teacher_intro;
		public int is_required;
		public int is_attention;
		public int is_generally;
		public int learned_time;
	}
	
	/**
	 * Serializable copy of Lesson_Info_Return without the level field, so it can go through Java
	 * serialization where the plain class cannot.
	 */
	public static class Lesson_Info_Return_Serializable implements Serializable
	{
		public String code;
		public int id;
		public String name;
		public String intro;
		public int score_num;
		public int video_time;
		public String teacher_name;
		public String teacher_intro;
		public int is_required;
		public int is_attention;
		public int is_generally;
		public int learned_time;
	}
	
	public static class Lesson_Sections_Param
	{
		public String username;
		public String course_code;
	}
	
	/**
	 * Sections arrive as a flat list in which parent_id and layer rebuild the hierarchy;
	 * video_time is a String here, although Lesson_Info_Return holds it as an int.
	 */
	public static class Lesson_Sections_Return
	{
		public int id;
		public int parent_id;
		public String code;
		public String name;
		public int layer;
		public String video_time;
		public String video; // Video address
		/**
		 * cur_dot and max_dot are ints, matching start_dot and end_dot in Lesson_Studu_Log_Param.
		 */
		public int cur_dot;
		public int max_dot;
	}
	
	public static class Lesson_Attention_Param
	{
		public String username;
		public String course_code;
		public String action;
	}
	
	public static class Lesson_Discuss_Code_Param
	{
		public String course_code;
	}
	
	public static class Lesson_Discuss_Username_Param
	{
		public String username;
	}

	public static class Lesson_Discuss_List_Return
	{
		public int id;
		public String title;
		public String nickname;
		public String course_code;
		public String course_name;
		public String create_date;
		public String last_reply_nickname;
		public String url;
	}
	
	public static class Discuss_Ask_Param
	{
		public String username;
		public String nickname;
		public String course_code;
		public String title;
		public String content;
	}
	
	/**
	 * Points at a thread by its int discuss_id, where Discuss_Ask_Param names a course_code
	 * instead.
	 */
	public static class Discuss_Reply_Param
	{
		public String username;
		public String nickname;
		public int discuss_id;
		public String title;
		public String content;
	}
	
	/**
	 * Study log request; the three time values are Strings, so the caller sets their format.
	 */
	public static class Lesson_Studu_Log_Param
	{
		public String username;
		public String course_code;
		public int section_id;
		public String device_type;
		public String start_time;
		public String finish_time;
		public String study_time;
		public int start_dot;
		public int end_dot;
	}
	
	public static class Info_Home_Industries_Return
	{
		public int id;
		public String title;
		public String img;
		public String url;
	}
	
	public static class Info_Home_Notices_Return
	{
		public int id;
		public String title;
		public String img;
		public String summary;
		public String url;
	}
	
	public static class Ad_User_Start_Return
	{
		public String img;
		public String url;
	}
	
	public static class Lesson_Generally_Param
	{
		public String username;
		public String course_code;
	}
	
	public static class User_Time_Flag
	{
		public String username;
		public String action;
	}
	
	public static class PostResult
	{
		public int code;
		public String result;
	};
	
	/**
	 * Common reply envelope: result, code and message form the header, and the remaining fields
	 * carry paging totals, extra links and payload lists.
	 */
	public static class ResultData
	{
		public String result;
		public int code;
		public String message;
		//--------- Above is json head ----------//
		public int total;
		public int count;
		public String more_url;
		public String schedule_url;
		/**
		 * Elements are plain Object, so readers must cast each one to the Return type they expect.
		 */
		public List<Object> list_obj;
		public List<Object> list_obj2;
	};
}
