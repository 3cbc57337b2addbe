/*
 * Loads regex rules and a file of JSON blog lines from a blog directory beside the compiled
 * classes. It then drives CheckBlogThread to write flagged ids into an output file. Three entry
 * points share that setup: batched threads, one pass on the calling thread, or one thread per
 * line. The Checker instance is handed to the workers as their lock, so its wait calls pair with
 * their notifyAll as each worker finishes.
 */
package com.jalraren.check;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class Checker {

	private File blogFile;
	// 垃圾规则文件
	private File ruleFile;
	// 规则表达式
	private LinkedList<Pattern> rulesList = new LinkedList<Pattern>();
	// 垃圾博文ID的文件
	private File outFile;
	private String spamFileName;
	private BufferedWriter spambr;
	/**
	 * Set in the constructor, so reported times include loading the rules.
	 */
	long startTime;
	// 分配多少条数据给线程去处理
	int dealMaxNum = 50;
	// 开启的线程总数
	int maxThreadNum = 50;
	private String lock = "lock";
	
	public Checker(String outputFileName, int dealMaxNum, int maxThreadNum) {
		startTime = System.currentTimeMillis();
		spamFileName = outputFileName;
		this.dealMaxNum = dealMaxNum;
		this.maxThreadNum = maxThreadNum;
		init();
	}
	/**
	 * Builds the path from the URL path of this package's classpath directory plus blog/, so the
	 * rule and blog files must sit there.
	 */
	public String getFileFullPath(String fileName) {
		return CheckBlogThread.class.getResource("").getPath() + "blog/" + fileName;
	}
	private void init() {
		try {
			blogFile = new File(getFileFullPath("_blog-mg_out"));
			ruleFile = new File(getFileFullPath("词库"));
			initRule(ruleFile);
			outFile = new File(spamFileName);
			// FileOutputStream then truncates any existing file, so each run starts with an empty
			// output.
			outFile.createNewFile();
			spambr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
		} catch (Exception e) {
			// Without every rule and the writer no check can run, so construction fails.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads until the reader is no longer ready. A line that is not a valid regex throws
	 * PatternSyntaxException, which init turns into IllegalStateException.
	 */
	private void initRule(File file) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		Pattern p;
		try {
			while (br.ready()) {
				// One rule per line.
				p = Pattern.compile(br.readLine(), Pattern.CANON_EQ);
				rulesList.add(p);
			}
		} finally {
			br.close();
		}
	}
	
	public void startCheck() {
		System.out.println("正在处理.........");
		// Passes this as the lock, which the wait below depends on.
		CheckBlogThread.initCheckBlogThread(rulesList, spambr, maxThreadNum, this);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(blogFile), "UTF-8"));
			// 存储博文信息
			LinkedList<String> blogsList = new LinkedList<String>();
			while (br.ready()) {
				blogsList.add(br.readLine());
				// Hands off a full batch. With dealMaxNum 50, 120 lines become threads for 50 and
				// 50, and the last 20 go out after the loop.
				if (blogsList.size() == dealMaxNum) {
					synchronized (this) {
						// At the cap the reader blocks until a worker frees a slot and calls
						// notifyAll.
						if (CheckBlogThread.curentThreadNum == maxThreadNum) {
							wait();
						}
					}
					createNewThread(blogsList);
					blogsList = new LinkedList<String>();
				}
			}
			// 检查最后剩余
			if (blogsList.size() != 0) {
				createNewThread(blogsList);
			}
			// 关闭
			br.close();
			// Polls once a second until every counted worker has released its slot, so the writer
			// is closed only after all writes.
			while (CheckBlogThread.curentThreadNum != 0) {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or wait failure ends the process with status 1 before the writer is closed.
			System.exit(1);
		}

		try {
			spambr.close();
		} catch (IOException e) {
			System.out.println("关闭文件输流异常：");
			System.out.println(e.getStackTrace());
		}
		
		long endTime = System.currentTimeMillis();
		System.out.println("处理完毕，处理用时：" + (endTime - startTime) / 1000 + "秒！");
	}
	private void createNewThread(LinkedList<String> blogsList) {
		CheckBlogThread checkerTh = new CheckBlogThread(blogsList);
		new Thread(checkerTh).start();
	}
	
	// 单线程遍历检测
	public void startSingleCheck() {
		System.out.println("正在处理.........");
		//初始化信息
		CheckBlogThread.initCheckBlogThread(rulesList, spambr, maxThreadNum, this);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(blogFile), "UTF-8"));
			// The no-argument instance adds nothing to the thread count, so no lock wait is
			// involved.
			CheckBlogThread checker = new CheckBlogThread();
			while (br.ready()) {
				checker.beginCheck(br.readLine());
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			spambr.close();
		} catch (IOException e) {
			System.out.println("关闭文件输流异常：");
			System.out.println(e.getStackTrace());
		}
		
		long endTime = System.currentTimeMillis();
		System.out.println("处理完毕，处理用时：" + (endTime - startTime) + "毫秒，" + (endTime - startTime) / 1000 + "秒！");
		
		System.out.println("过滤垃圾博文数：" + CheckBlogThread.totalCount + "条。");
	}

	// 多线程直接检测
	public void startThreadCheck() {
		System.out.println("正在处理.........");
		//初始化信息
		CheckBlogThread.initCheckBlogThread(rulesList, spambr, maxThreadNum, this);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(blogFile), "UTF-8"));
			while (br.ready()) {
				// The worker is counted in its constructor, before the check below reads the
				// count.
				new Thread(new CheckBlogThread(br.readLine())).start();
				//控制线程总数。
				synchronized (this) {
					if (CheckBlogThread.curentThreadNum == maxThreadNum) {
						this.wait();
					}
				}
			}
			br.close();
			
			synchronized (this) {
				// Workers also notify whenever a slot frees, so wait until the count is zero.
				while (CheckBlogThread.curentThreadNum != 0) {
					this.wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			spambr.close();
		} catch (IOException e) {
			System.out.println("关闭文件输流异常：");
			System.out.println(e.getStackTrace());
		}
		
		long endTime = System.currentTimeMillis();
		System.out.println("处理完毕，处理用时：" + (endTime - startTime) + "毫秒，" + (endTime - startTime) / 1000 + "秒！");
		
		System.out.println("过滤垃圾博文数：" + CheckBlogThread.totalCount + "条。");
	}
}
