package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetix.helper.ElanHelper;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void startShowsTabsBannersAndMiniBar() {
		startApp();
		waitFor(() -> !ElanHelper.GetElanList().get(0).img.equals("null"));
		assertEquals("http", ElanHelper.GetElanList().get(0).action);
		assertTrue(main.findViewById(R.id.home_item_1).isSelected());
	}
}
