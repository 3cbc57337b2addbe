/*
 * Runs the single, threaded and batched modes of Checker on the same input, each writing to its
 * own file in a temporary folder, then compares the lines written with the five expected ids. The
 * single run is compared as read, so its order counts; the other runs are sorted first, so only
 * their contents count.
 */
package com.jalraren.check;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each check on src/test/resources/com/jalraren/check/blog: 9 lines, one not JSON and one
 * without body, each at the start of a batch of 2, with spam ids t1, t3, t5, t7 and t9, which
 * holds the one-character rule once.
 */
public class CheckerJobsTest {

	/**
	 * Kept in sorted order so it can be compared directly with the sorted lines from the threaded
	 * and batched runs.
	 */
	private static final List<String> SPAM_IDS = Arrays.asList("t1", "t3", "t5", "t7", "t9");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<String> sortedIds(File file) throws Exception {
		List<String> ids = Files.readAllLines(file.toPath());
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void singleCheckWritesSpamIdsInOrder() throws Exception {
		File out = new File(folder.getRoot(), "single.txt");
		new Checker(out.getPath(), 1, 1).startSingleCheck();
		assertEquals(SPAM_IDS, Files.readAllLines(out.toPath()));
	}

	@Test
	public void threadCheckWritesEachSpamIdOnce() throws Exception {
		File out = new File(folder.getRoot(), "thread.txt");
		new Checker(out.getPath(), 1, 10000).startThreadCheck();
		// Sorting does not hide repeats: an id written twice makes the list longer than five, and
		// the check fails.
		assertEquals(SPAM_IDS, sortedIds(out));
	}

	@Test
	public void batchCheckWritesSpamIdsOfEveryBatch() throws Exception {
		File out = new File(folder.getRoot(), "batch.txt");
		// One thread at a time, so the dispatcher waits for a free slot between batches.
		new Checker(out.getPath(), 2, 1).startCheck();
		assertEquals(SPAM_IDS, sortedIds(out));
	}
}
