/*
 * Checks the page sizes DimensionInfo works out when Main starts, and the lookups of the product
 * catalogue and outlines. Each test gets a fresh start without a first page and closes it
 * afterwards.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;

import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OutlineInfo;
import com.velnetia.printage.models.ProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	ActivityController<Main> main;

	@Before
	public void startMain() {
		// Zeroing the height and header first means the values checked come from this start, not
		// from an earlier test.
		DimensionInfo.layout.pageHeight = DimensionInfo.layout.headerHeight = 0;
		main = TestApp.startWithoutFirstPage();
	}

	@After
	public void stopMain() {
		main.close();
	}

	@Test
	public void startUpSizesThePagesAndLoadsCatalogueAndOutlines() {
		// w360dp-h640dp at xhdpi, in pixels (not the 720x1184 fallback)
		assertEquals(720, DimensionInfo.layout.pageWidth);
		assertEquals(1280, DimensionInfo.layout.pageHeight);
		assertEquals(99, DimensionInfo.layout.headerHeight);

		// Catalogue id 53 is the canvas4 product; an unknown id gives -1.
		ProductInfo.setCurProduct(ProductInfo.getId(53));
		assertEquals("canvas4", ProductInfo.curProduct.productName);
		assertEquals(-1, ProductInfo.getId(999));

		// The US variant name maps to the same outline object as canvas4, and "magnet" shares the
		// photo4x6 outline.
		assertSame(OutlineInfo.canvas4, OutlineInfo.get("canvas4_USsp"));
		assertNotNull(OutlineInfo.canvas4);
		assertSame(OutlineInfo.photo4x6, OutlineInfo.get("magnet"));
	}

	@Test
	public void sizesFallBackToTheDefaultPageWhenTheScreenIsUnknown() {
		// With no known screen size, recomputing falls back to the 720x1184 page, whose header is
		// 92 and large icon font 147.
		DimensionInfo.layout.pageWidth = 0;
		DimensionInfo.layout.pageHeight = 0;
		DimensionInfo.updateDimensionInfo();
		assertEquals(720, DimensionInfo.layout.pageWidth);
		assertEquals(1184, DimensionInfo.layout.pageHeight);
		assertEquals(92, DimensionInfo.layout.headerHeight);
		assertEquals(147, DimensionInfo.font.iconLFont);
	}
}
