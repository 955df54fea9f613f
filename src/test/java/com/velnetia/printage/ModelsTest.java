package com.velnetia.printage;

import static org.junit.Assert.*;

import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OutlineInfo;
import com.velnetia.printage.models.ProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	ActivityController<Main> main;
	Class<? extends nuPhotoPage> firstPage;

	@Before
	public void startMain() {
		// Main as the app starts it, minus its first page and that page's own server calls
		firstPage = Main.pages.remove("ChooseProduct");
		DimensionInfo.layout.pageHeight = DimensionInfo.layout.headerHeight = 0;
		main = Robolectric.buildActivity(Main.class).setup();
	}

	@After
	public void stopMain() {
		main.close();
		Main.pages.put("ChooseProduct", firstPage);
	}

	@Test
	public void startUpSizesThePagesAndLoadsCatalogueAndOutlines() {
		// w360dp-h640dp at xhdpi, in pixels (not the 720x1184 fallback)
		assertEquals(720, DimensionInfo.layout.pageWidth);
		assertEquals(1280, DimensionInfo.layout.pageHeight);
		assertEquals(99, DimensionInfo.layout.headerHeight);

		ProductInfo.setCurProduct(ProductInfo.getId(53));
		assertEquals("canvas4", ProductInfo.curProduct.productName);
		assertEquals(-1, ProductInfo.getId(999));

		assertSame(OutlineInfo.canvas4, OutlineInfo.get("canvas4_USsp"));
		assertNotNull(OutlineInfo.canvas4);
		assertSame(OutlineInfo.photo4x6, OutlineInfo.get("magnet"));
	}

	@Test
	public void sizesFallBackToTheDefaultPageWhenTheScreenIsUnknown() {
		DimensionInfo.layout.pageWidth = 0;
		DimensionInfo.layout.pageHeight = 0;
		DimensionInfo.updateDimensionInfo();
		assertEquals(720, DimensionInfo.layout.pageWidth);
		assertEquals(1184, DimensionInfo.layout.pageHeight);
		assertEquals(92, DimensionInfo.layout.headerHeight);
		assertEquals(147, DimensionInfo.font.iconLFont);
	}
}
