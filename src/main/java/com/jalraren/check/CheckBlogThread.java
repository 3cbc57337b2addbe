/*
 * Checks JSON blog records against shared regex rules and writes the id of each flagged record,
 * one per line, to a shared writer. initCheckBlogThread must run first, since it sets the rules,
 * writer, thread cap and lock that every instance uses. Counted workers raise curentThreadNum when
 * built and lower it in beginCheck(), then notify the lock so a producer waiting on it can start
 * more.
 */
package com.jalraren.check;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBlogThread implements Runnable {

	private LinkedList<String> blogsList;
	private static LinkedList<Pattern> rulesList;
	private static BufferedWriter spambr;
	public static Object o = new Object();
	public static int totalCount = 0;
	// 当前线程数
	public volatile static int curentThreadNum = 0;
	/**
	 * The lock the producer waits on. The counting constructors synchronize on it, so building one
	 * before initCheckBlogThread throws NullPointerException.
	 */
	private static Object lockObj;
	private static int maxThreadNum;
	
	private String blog;

	public CheckBlogThread(LinkedList<String> blogsList) {
		synchronized (lockObj) {
			curentThreadNum++;
		}
		this.blogsList = blogsList;
	}

	/**
	 * Not counted in curentThreadNum; used to call beginCheck(String) directly on one thread.
	 */
	public CheckBlogThread() {}
	
	public CheckBlogThread(String blog) {
		this.blog = blog;
		synchronized (lockObj) {
			curentThreadNum++;
		}
	}
	
	public static void initCheckBlogThread(LinkedList<Pattern> rules,
			BufferedWriter spamWriter, int maxNum, Object waitObj) {
		rulesList = rules;
		spambr = spamWriter;
		maxThreadNum = maxNum;
		lockObj = waitObj;
	}
	
	/**
	 * Parses one line as JSON and judges it by its body text. A null line is skipped, and a
	 * malformed record or a missing key is printed and skipped.
	 */
	public void beginCheck(String blog) {
		if (blog != null) {
			try {
				JSONObject jsonobj = new JSONObject(blog);
				StringBuilder body = new StringBuilder(jsonobj.getString("body"));
				if (isSensitive(body)) {
					// Workers share totalCount and spambr, so both are serialized on spambr.
					synchronized (spambr) {
						totalCount++;
						try {
							spambr.write(jsonobj.getString("id"));
							spambr.newLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The decrement runs after the check, so the slot stays taken while the blog is processed.
	 * Waiters are woken once the count falls below maxThreadNum.
	 */
	public void beginCheck() {
		beginCheck(blog);
		//判断当前线程数
		synchronized (lockObj) {
			curentThreadNum--;
			if (curentThreadNum == 0 || curentThreadNum < maxThreadNum) {
				lockObj.notifyAll();
			}
		}
	}

	@Override
	public void run() {
		// Batch workers have a null blog, so beginCheck() below only releases their slot after the
		// list is checked.
		if (blogsList != null) {
			checkThreads();
		}
		// beginCheck() 已经减少线程计数并唤醒等待者
		beginCheck();
	}

	private void checkThreads() {
		System.out.println("当前线程总数:" + curentThreadNum);
		StringBuilder body = new StringBuilder();
		// Each blog has its own try, so a bad line skips only itself, as in beginCheck.
		for (String blog : blogsList) {
			try {
				JSONObject jsonobj = new JSONObject(blog);
				body = new StringBuilder(jsonobj.getString("body"));
				if (isSensitive(body)) {
					synchronized (spambr) {
						spambr.write(jsonobj.getString("id"));
						spambr.newLine();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 只在规则首字符与末字符之间的片段上做匹配
	private boolean isSensitive(StringBuilder body) {
		int begin = -1;
		int end = -1;
		// Rules are tried in list order, and the first match ends the scan. An empty rule list
		// gives false.
		for (Pattern p : rulesList) {
			String reg = p.toString();
			begin = body.indexOf(String.valueOf(reg.charAt(0)));
			if (begin >= 0) {
				end = body.lastIndexOf(String.valueOf(reg.charAt(reg.length() - 1)));
				// Example: body "xxabczz", rule "a.*z": begin 2, end 6, match runs on "abczz". end
				// may equal begin, so a one-character rule is tested too.
				if (end >= begin && p.matcher(body.substring(begin, end + 1)).find()) { 
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void outputBlogID(String id) {
		try {
			spambr.write(id);
			spambr.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
