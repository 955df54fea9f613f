package com.velnetia.printage.views.photo;

import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;

public class ImagePreview extends nuPhotoPage {
	public interface listCallback {
		boolean callback(FrameModels.FrameModel frame);
	}

	public interface listCallbackInt {
		int callback(int value);
	}

	class BorderInfo {
		String image;
		String imagePure;
		ArrayList<FrameModels.Layout> layouts;
		int net;
		int useCalendar;
		ArrayList<String> subBorder;
	}

	/**
	 * set holds border indices. Only the first setNum of them are cycled.
	 */
	class BorderSet {
		ArrayList<Integer> set;
		int setNum;
		BorderSet() {
		}
		BorderSet(ArrayList<Integer> set, int setNum) {
			this.set = set;
			this.setNum = setNum;
		}
	}

	/**
	 * An id of -1 means no layout was found.
	 */
	class FitResult {
		int fitId;
		int userFitId;
		int lastId;
		FitResult(int fitId, int userFitId, int lastId) {
			this.fitId = fitId;
			this.userFitId = userFitId;
			this.lastId = lastId;
		}
	}

	String productGroup;
	int pageNumMax;
	String bookLayout;
	int curFrameOrder;
	ImageModels imageList;
	ImageModels.ImageModel emptyImage;
	ArrayList<FrameModels.FrameModel> emptyFrame;
	ArrayList<FrameModels.FrameModel> updateFrame;
	FrameModels frameList;
	FrameModels.FrameModel frameItem;
	CanvasParam canvasParam;
	int[] outlineInfo;
	ArrayList<BorderInfo> curBorderInfo;
	BorderSet curBorderSet;

	FontInfo applyFont;

	/**
	 * Places images whose id is at least curImageIndex into frames. It first fills partly empty
	 * frames, rebuilds queued updateFrame entries, or appends pages up to pageNumMax.
	 */
	void allocateImage(int curImageIndex, int curFrameOrder, boolean fillOnly, boolean resetLayoutOnly, BorderSet borderSetLock, int fillLayout, int startIndex) {
		// Negative orders are treated as the first page.
		int prevFrameOrder = this.curFrameOrder;
		if (prevFrameOrder < 0)
			prevFrameOrder = 0;
		this.curFrameOrder = curFrameOrder;
		int begin = imageList.findIndex(new ImageModels.modelCallback() {
			public boolean callback(ImageModels.ImageModel item) {
				return item.id >= curImageIndex;
			}
		});
		if (begin == -1) begin = imageList.size();
		int end = imageList.size();
		String layoutContent = null;
		// Calendars and books that are short of pageNumMax keep adding pages past the last image.
		// Those pages get -1 slots, and pageNumMax still bounds the loop.
		if ((productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) && frameList.size() < pageNumMax) {
			layoutContent = bookLayout;
			end = 99999;
		}
		// Nothing to place: selection returns to the first page when the method ends.
		if (begin == end) {
			curFrameOrder = 0;
		}
		int nextFrameId;
		if (fillOnly) {
			int frameOrder = curFrameOrder;
			nextFrameId = frameList.get(frameOrder).id;
		}
		else if (frameList.size() > 0) {
			// Continues after the highest id so new ids never collide.
			nextFrameId = frameList.maxBy(new FrameModels.modelCallbackInt() {
				public int callback(FrameModels.FrameModel element) {
					return element.id;
				}
			}) + 1;
		}
		else {
			nextFrameId = 0;
		}
		int step = 1;
		// only frames queued for update are processed when there are any
		boolean isAddingMore;
		BorderSet usedBorderSet = borderSetLock;
		if (updateFrame.size() > 0) {
			// Queued updates replace adding: only those frames are rebuilt.
			this.curFrameOrder = frameList.indexOf(updateFrame.get(0));
			isAddingMore = false;
		}
		else {
			if (emptyFrame.size() > 0) {
				this.curFrameOrder = frameList.indexOf(emptyFrame.get(0));
				// The empty frame's position becomes the selection the method returns to at the
				// end.
				curFrameOrder = this.curFrameOrder;
			}
			isAddingMore = true;
		}
		FrameModels.FrameModel frameCache;
		// && binds tighter than ||, so while updateFrame still has entries the loop runs
		// regardless of begin, pageNumMax or isAddingMore.
		while (begin < end && (frameList.size() < pageNumMax || emptyFrame.size() > 0 || fillOnly) && isAddingMore || updateFrame.size() > 0) {
			frameCache = null;
			if (emptyFrame.size() > 0) {
				frameCache = findFrame(emptyFrame, new listCallback() {
					public boolean callback(FrameModels.FrameModel item) {
						// A frame still has room if any of its first imgAreas.size() slots holds
						// -1.
						return item.contentImg.subList(0, item.imgAreas.size()).indexOf(-1) != -1;
					}
				});
				if (frameCache != null) {
					nextFrameId = frameCache.id;
					this.curFrameOrder = frameList.indexOf(frameCache);
				}
				else {
					emptyFrame.clear();
					// Once no partly empty frame is left, the queue is dropped and a new page is
					// appended, unless the book is full.
					if (frameList.size() >= pageNumMax) break;
					this.curFrameOrder = frameList.size();
					nextFrameId = frameList.maxBy(new FrameModels.modelCallbackInt() {
						public int callback(FrameModels.FrameModel element) {
							return element.id;
						}
					}) + 1;
				}
			}
			FrameModels.FrameModel updateFrameCache = null;
			if (updateFrame.size() > 0) {
				updateFrameCache = updateFrame.get(0);
				// Removing the head is what lets the loop end.
				updateFrame.remove(0);
				nextFrameId = updateFrameCache.id;
				this.curFrameOrder = frameList.indexOf(updateFrameCache);
				frameItem = updateFrameCache;
			}
			// 确定当前处理帧的位置，以及前景背景的样式
			int frameOrderTmp = this.curFrameOrder;
			if (startIndex != 0) {
				// With a nonzero startIndex the page is placed at size - startIndex + 1, e.g. 10
				// frames and startIndex 3 give position 8. The same position is used for insertion
				// further down.
				frameOrderTmp = frameList.size() - startIndex + 1;
			}
			updateBorderPreset(frameOrderTmp, false, false);
			int borderNum;
			// The first and last pages keep the regular border set.
			if (layoutContent != null && !layoutContent.equals("photo") && frameOrderTmp != 0 && frameOrderTmp != pageNumMax - 1) {
				String imgType = "yearcal";
				if (frameOrderTmp == 1) {
					imgType = "yearcal";
				}
				else if (frameOrderTmp >= 2 && frameOrderTmp <= 13) {
					int year = AppInfo.calendarInfo.startYear;
					// Month pages count from the calendar's start month and wrap into the next
					// year, e.g. startMonth 11 at frameOrderTmp 5 gives month 14, stored as month
					// 2 of the following year with imgType "YYYY02".
					int month = AppInfo.calendarInfo.startMonth + frameOrderTmp - 2;
					while (month > 12) {
						month -= 12;
						year++;
					}
					imgType = String.format("%04d", year) + String.format("%02d", month);
				}
				else if (frameOrderTmp >= 14 && frameOrderTmp <= 34) {
					imgType = "weekcal";
				}
				else if (frameOrderTmp == pageNumMax - 2) {
					imgType = "book5-icon-00";
				}
				else {
					imgType = "icon-book5-small";
				}
				for (int n = 0; n < curBorderInfo.size(); n++) {
					if (curBorderInfo.get(n).imagePure.equals(imgType)) {
						// This writes into the first entry of the passed-in set itself. If no
						// border's imagePure matches, that entry stays as it was, and setNum 1
						// makes every page use that entry.
						usedBorderSet.set.set(0, n);
						break;
					}
				}
				borderNum = usedBorderSet.setNum = 1;
			}
			else {
				// canvas6 keeps a caller-supplied set, and fillOnly always keeps borderSetLock.
				if (!fillOnly && !(productName.equals("canvas6") && usedBorderSet != null)) usedBorderSet = curBorderSet;
				borderNum = usedBorderSet.setNum;
			}
			// Clamps a stale border index into the current border list.
			if (frameItem != null && frameItem.borderId >= curBorderInfo.size()) {
				frameItem.borderId = curBorderInfo.size() - 1;
			}
			// A queued frame keeps its own border.
			if (updateFrameCache != null) {
				usedBorderSet = new BorderSet();
				usedBorderSet.set = new ArrayList<>();
				usedBorderSet.set.add(frameItem.borderId);
				borderNum = usedBorderSet.setNum = 1;
			}
			// Borders cycle through the first setNum entries by page order, e.g. setNum 3 and
			// frameOrderTmp 7 use entry 1. An entry of -1 falls back to entry 0.
			int border = usedBorderSet.set.get(frameOrderTmp % borderNum);
			if (border == -1) border = usedBorderSet.set.get(0);

			// 确定图片位置和裁切
			ArrayList<Integer> contentImg = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.ContentTxt> contentTxt = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.FilterParams> filterImg = new ArrayList<>();
			ArrayList<Integer> rotateImg = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.TransformImg> transformImg = new ArrayList<>();
			ArrayList<Integer> image_ISO = new ArrayList<>();
			ArrayList<String> model_name = new ArrayList<>();
			ArrayList<Integer> original_width = new ArrayList<>();
			ArrayList<Integer> original_height = new ArrayList<>();
			ArrayList<String> date_time = new ArrayList<>();
			char[] imgOrientationChar;
			String imgOrientation = "";
			int pickCount = 1;
			if (fillOnly || updateFrameCache != null) {
				contentImg = frameItem.contentImg;
				contentTxt = frameItem.contentTxt;
				filterImg = frameItem.filterImg;
				rotateImg = frameItem.rotateImg;
				transformImg = frameItem.transformImg;
				pickCount = frameItem.count;
				image_ISO = frameItem.image_ISO;
				model_name = frameItem.model_name;
				original_width = frameItem.original_width;
				original_height = frameItem.original_height;
				date_time = frameItem.date_time;
				FrameModels.Layout targetLayout = null;
				if (fillLayout != -1) {
					int layoutNum = curBorderInfo.get(border).layouts.size();
					// fillLayout wraps around the border's layouts, e.g. 5 with 3 layouts selects
					// 2.
					if (fillLayout >= layoutNum) {
						fillLayout %= layoutNum;
					}
					targetLayout = curBorderInfo.get(border).layouts.get(fillLayout);
				}
				else {
					targetLayout = curBorderInfo.get(border).layouts.get(0);
				}
				int l1 = targetLayout.imgPos.size();
				// Per-slot lists grow to the layout's slot count with empty placeholders. They are
				// never shrunk.
				if (l1 != contentImg.size() && l1 > contentImg.size()) {
					for (int i = contentImg.size(); i < l1; i++) {
						contentImg.add(-1);
						filterImg.add(new FrameModels.FrameModel.FilterParams());
						rotateImg.add(0);
						transformImg.add(null);
						image_ISO.add(0);
						model_name.add("");
						original_width.add(100);
						original_height.add(100);
						date_time.add("");
					}
				}
				int l2 = frameItem.layout.imgPos.size();
				int maxNum = 0;
				int minNum = 0;
				if (l1 > l2) {
					maxNum = l1;
					minNum = l2;
				}
				else {
					maxNum = l2;
					minNum = l1;
				}
				for (int i = minNum; i < maxNum; i++) {
					if (contentImg.get(i) != -1) imageList.getById(contentImg.get(i));
				}
				// new added textPos need to add content data
				ArrayList<FrameModels.Layout.TextPos> textPos = targetLayout.textPos;
				int tl1 = textPos.size();
				if (tl1 > contentTxt.size()) {
					FontInfo defaultFontInfo = new FontInfo();
					for (int i = contentTxt.size(); i < tl1; i++) {
						int[] centerList = targetLayout.textPos.get(i).size;
						// The default size is the middle entry of the allowed sizes (index 2 of
						// 5). It is then snapped to the closest allowed size.
						int centerStart = (int) Math.floor(centerList.length / 2.0f);
						String align = targetLayout.textPos.get(i).orientation == 0?"0":"1";
						//allocate book text left/right align by frame order
						if (productName.equals("book5")) {
							if (frameOrderTmp == frameList.size() - 1) {
								align = "1";
							}
							else if (frameOrderTmp > 0 && frameOrderTmp < frameList.size() - 1)
								align = "2";
						}
						if (productName.equals("photosticker")) align = "2";
						// An applied font overrides every computed default, including the
						// alignment.
						if (applyFont != null) defaultFontInfo = applyFont;
						else {
							defaultFontInfo.size = centerList[centerStart];
							defaultFontInfo.font = defaultFont;
							defaultFontInfo.color = "";
							defaultFontInfo.align = align;
						}
						// Copied into an effectively final local so the anonymous callback can
						// read it.
						FontInfo finalDefaultFontInfo = defaultFontInfo;
						contentTxt.add(new FrameModels.FrameModel.ContentTxt("", defaultFontInfo.font, minBy(textPos.get(i).size, new listCallbackInt() {
							public int callback(int element) {
								return Math.abs(element - finalDefaultFontInfo.size);
							}
						}), defaultFontInfo.color, defaultFontInfo.align));
					}
				}
				for (int i = 0; i < l1; i++) {
					ImageModels.ImageModel target;
					int orientation;
					if (contentImg.get(i) != -1)
						target = imageList.getById(contentImg.get(i));
					else target = emptyImage;
					String val = target.orientation;
					orientation = rotateImg.get(i);
					// Builds one letter per slot for layout matching. A rotation of 1 or 3 swaps P
					// and L, while S is left unchanged.
					if (!val.equals("S") && (orientation == 1 || orientation == 3))
						val = (val.equals("P")) ? "L" : "P";
					imgOrientation += val;
				}
			}
			else {
				// Keeps begin + step from passing end.
				if (begin + step > end) {
					step = end - begin;
				}
				if (frameCache != null) {
					frameItem = frameCache;
					border = frameItem.borderId;
					// Setting setNum to the full set size makes the fallback search over remaining
					// borders do nothing for this frame.
					usedBorderSet.setNum = usedBorderSet.set.size();
					contentImg = frameItem.contentImg;
					contentTxt = frameItem.contentTxt;
					filterImg = frameItem.filterImg;
					rotateImg = frameItem.rotateImg;
					transformImg = frameItem.transformImg;
					pickCount = frameItem.count;
					image_ISO = frameItem.image_ISO;
					model_name = frameItem.model_name;
					original_width = frameItem.original_width;
					original_height = frameItem.original_height;
					date_time = frameItem.date_time;
					imgOrientation = "";
					for (int i = 0; i < frameItem.imgAreas.size(); i++) {
						ImageModels.ImageModel target;
						int iid = contentImg.get(i);
						if (iid != -1) {
							target = imageList.get(iid);
						}
						else target = emptyImage;
						String val = target.orientation;
						int orientation = rotateImg.get(i);
						if (!val.equals("S") && (orientation == 1 || orientation == 3))
							val = (val.equals("P")) ? "L" : "P";
						imgOrientation += val;
					}
					imgOrientationChar = imgOrientation.toCharArray();
					for (int i = 0; i < step; i++) {
						// Each image goes into the first free slot of the partly empty frame.
						int noneIndex = contentImg.indexOf(-1);
						int filterIndex = begin + i;
						ImageModels.ImageModel target = (filterIndex < imageList.size()) ? imageList.get(filterIndex) : null;
						// Past the end of imageList the slot stays empty.
						if (target == null) {
							target = emptyImage;
							contentImg.set(noneIndex, -1);
						}
						else contentImg.set(noneIndex, target.id);
						imgOrientationChar[noneIndex] = target.orientation.charAt(0);
						image_ISO.set(noneIndex, target.image_ISO);
						model_name.set(noneIndex, target.model_name);
						original_width.set(noneIndex, target.original_width);
						original_height.set(noneIndex, target.original_height);
						date_time.set(noneIndex, target.text);
						// reset filter and rotation of the filled slot
						if (filterImg.size() <= noneIndex)
							for (int j = filterImg.size(); j <= noneIndex; j++) filterImg.add(new FrameModels.FrameModel.FilterParams());
						filterImg.set(noneIndex, new FrameModels.FrameModel.FilterParams());
						rotateImg.set(noneIndex, 0);
						for (int j = 0; j <= noneIndex; j++) {
							if (transformImg.size() - 1 < j) transformImg.add(null);
						}
					}
					imgOrientation = new String(imgOrientationChar);
				}
				else {
					frameItem = new FrameModels.FrameModel();
					imgOrientation = "";
					for (int i = 0; i < step; i++) {
						int newIndex = begin + i;
						ImageModels.ImageModel target = (newIndex < imageList.size()) ? imageList.get(newIndex) : null;
						// A positive startIndex produces pages with only empty slots.
						if (target != null && startIndex <= 0) {
							contentImg.add(target.id);
						}
						else {
							target = emptyImage;
							contentImg.add(-1);
						}
						imgOrientation += target.orientation;
						image_ISO.add(target.image_ISO);
						model_name.add(target.model_name);
						original_width.add(target.original_width);
						original_height.add(target.original_height);
						date_time.add(target.text);
						filterImg.add(new FrameModels.FrameModel.FilterParams());
						rotateImg.add(0);
					}
				}
			}
			BorderInfo borderTarget = curBorderInfo.get(border);
			FitResult fitResult = findFitLayout(borderTarget, imgOrientation, fillOnly, resetLayoutOnly, fillLayout, frameOrderTmp);
			int fitId = fitResult.fitId;
			int userFitId = fitResult.userFitId;
			int lastId = fitResult.lastId;
			if (fitId == -1) {
				// When no layout fits, the borders after the first setNum entries are tried in
				// turn. A miss falls back to lastId.
				if (!fillOnly && usedBorderSet.setNum < usedBorderSet.set.size()) {
					// try the remaining borders of the set, falling back to the last layout
					for (int setNum = usedBorderSet.setNum; setNum < usedBorderSet.set.size(); setNum++) {
						border = usedBorderSet.set.get(setNum);
						borderTarget = curBorderInfo.get(border);
						fitResult = findFitLayout(borderTarget, imgOrientation, fillOnly, resetLayoutOnly, fillLayout, frameOrderTmp);
						fitId = fitResult.fitId;
						userFitId = fitResult.userFitId;
						if (fitId != -1) break;
						fitId = lastId;
					}
				}
				else {
					fitId = lastId;
				}
			}
			// A user-chosen layout always wins. Otherwise transforms are dropped when the layout
			// type changes, because they no longer match the slot geometry.
			if (userFitId != -1) {
				fitId = userFitId;
			}
			else if (fitId == -1 || !frameItem.layout.type.equals(borderTarget.layouts.get(fitId).type)) {
				transformImg.clear();
			}
			FrameModels.Layout layout = borderTarget.layouts.get(fitId);
			layout.borderName = borderTarget.imagePure;
			borderToOutline(layout, frameOrderTmp);
			float outlineRatio = canvasParam.outlineRatio;
			float borderRatio = canvasParam.borderRatio;
			int width = layout.size.width;
			int height = layout.size.height;
			ArrayList<FrameModels.FrameModel.ImgArea> imgAreas = new ArrayList<>();
			for (int i = 0; i < layout.imgPos.size(); i++) {
				float offsetX = 0;
				float barWidth = 0;
				float offsetY = 0;
				float barHeight = 0;
				float strokeWidth = 0;
				float strokeHeight = 0;
				// clip holds left, right, top and bottom margins. The part of each image slot that
				// lies outside them is cut off before scaling, e.g. x=10, clip[0]=20, w=100 gives
				// barWidth 10 and an area 90*borderRatio wide.
				if (layout.imgPos.get(i).x > layout.clip[0]) {
					offsetX = layout.imgPos.get(i).x - layout.clip[0];
				}
				else barWidth = layout.clip[0] - layout.imgPos.get(i).x;
				if (layout.imgPos.get(i).y > layout.clip[2]) {
					offsetY = layout.imgPos.get(i).y - layout.clip[2];
				}
				else barHeight = layout.clip[2] - layout.imgPos.get(i).y;
				if (width - layout.clip[1] > layout.imgPos.get(i).w + layout.imgPos.get(i).x) {
				}
				else strokeWidth = (layout.imgPos.get(i).w + layout.imgPos.get(i).x - width) + layout.clip[1];
				if (height - layout.clip[3] > layout.imgPos.get(i).h + layout.imgPos.get(i).y) {
				}
				else strokeHeight = (layout.imgPos.get(i).h + layout.imgPos.get(i).y - height) + layout.clip[3];
				imgAreas.add(new FrameModels.FrameModel.ImgArea(offsetX * borderRatio + outlineRatio * outlineInfo[0],
									offsetY * borderRatio + outlineRatio * outlineInfo[1],
									(layout.imgPos.get(i).w - barWidth - strokeWidth) * borderRatio,
									(layout.imgPos.get(i).h - barHeight - strokeHeight) * borderRatio));
			}
			frameItem.id = nextFrameId;
			frameItem.width = width;
			frameItem.height = height;
			frameItem.borderImg = new FrameModels.FrameModel.BorderImg(false, "");
			frameItem.addOnImg = "";
			frameItem.thumbURL = null;
			frameItem.thumbNeedUpdate = true;
			frameItem.borderId = border;
			frameItem.layout = layout;
			frameItem.layoutId = fitId;
			frameItem.contentImg = contentImg;
			frameItem.filterImg = filterImg;
			frameItem.rotateImg = rotateImg;
			frameItem.transformImg = transformImg;
			frameItem.contentTxt = contentTxt;
			frameItem.imgAreas = imgAreas;
			frameItem.count = pickCount;
			frameItem.image_ISO = image_ISO;
			frameItem.model_name = model_name;
			frameItem.original_width = original_width;
			frameItem.original_height = original_height;
			frameItem.date_time = date_time;
			frameItem.checked = false;
			frameItem.uploaded = false;
			frameItem.lowRes = false;
			frameItem.needUpdate = false;
			//if fillOnly, no need to save array
			if (fillOnly) break;
			// Queued frames are already in frameList and are not added again.
			if (updateFrameCache == null) {
				if (startIndex == 0) frameList.add(frameItem);
				else frameList.add(frameList.size() - startIndex + 1, frameItem);
				// Cleared so the next pass builds a new frame.
				frameItem = null;
				begin += step;
				this.curFrameOrder++;
				nextFrameId++;
			}
		}
		insertDelta = 0;
		emptyFrame.clear();
		// If pages ran out while images remain, the previous selection is restored. Otherwise the
		// requested order is used, shifted by startIndex, and then clamped into the frame list.
		if (this.curFrameOrder == pageNumMax && begin < imageList.size()) this.curFrameOrder = prevFrameOrder;
		else if (startIndex == 0) this.curFrameOrder = curFrameOrder;
		else this.curFrameOrder = curFrameOrder - startIndex + 1;
		if (this.curFrameOrder < 0) this.curFrameOrder = 0;
		if (this.curFrameOrder >= frameList.size()) this.curFrameOrder = frameList.size() - 1;
		updateBorderPreset(this.curFrameOrder, false, false);
		frameItem = frameList.get(this.curFrameOrder);
		updateFrameInCanvas();
	}

	String productName;
	int insertDelta;
	String defaultFont;
	class FontInfo {
		int size;
		String font;
		String color;
		String align;
	}
}
