package com.velnetia.printage.views.photo;

import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;

public class ImagePreview extends nuPhotoPage {

    String productGroup;
    ArrayList<FrameModels.FrameModel> emptyFrame;
    ArrayList<FrameModels.FrameModel> updateFrame;
    int[] replaceIdSet;
    ImageModels imageList;
    FrameModels frameList;

    /**
     * Refreshes the frame list: resets the slots whose image is no longer in the image list,
     * drops frames left without images for certain product groups, and marks frames that need an update.
     */
    void updateFrameList() {
        // Ids of frames that got at least one slot reset. Each frame is added at most once per
        // call, so this holds no duplicates.
        ArrayList<Integer> emptyId = new ArrayList<>();
        Integer zero = 0;
        boolean emptyPhoto;

        for (int i = 0; i < frameList.size(); i++) {
            // This is the same list as model.contentImg below, so resetting a slot edits the list
            // being scanned. Its size never changes here, because j is always below it.
            ArrayList<Integer> contentImg = frameList.get(i).contentImg;
            emptyPhoto = false;

            for (int j = 0; j < contentImg.size(); j++) {
                // The loop counter changes each pass, so the anonymous callback needs this final
                // copy.
                final int index = j;
                if (imageList.findIndex(new ImageModels.modelCallback() {
                    @Override
                    public boolean callback(ImageModels.ImageModel model1) {
                        return model1.id == contentImg.get(index);
                    }
                }) == -1 && contentImg.get(j) != -999) { // no photo drop !!!
                    emptyPhoto = true;
                    FrameModels.FrameModel model = frameList.get(i);

                    // The metadata lists run parallel to contentImg. When one is too short it gets
                    // a value appended instead of set, and the reset values are -1, 0, null, ""
                    // and 100.
                    if (model.contentImg.size() - 1 < j) {
                        model.contentImg.add(-1);
                    } else {
                        model.contentImg.set(j, -1);
                    }

                    if (model.rotateImg.size() - 1 < j) {
                        model.rotateImg.add(zero);
                    } else {
                        model.rotateImg.set(j, zero);
                    }

                    if (model.transformImg.size() - 1 < j) {
                        model.transformImg.add(null);
                    } else {
                        model.transformImg.set(j, null);
                    }

                    if (model.image_ISO.size() - 1 < j) {
                        model.image_ISO.add(zero);
                    } else {
                        model.image_ISO.set(j, zero);
                    }

                    if (model.model_name.size() - 1 < j) {
                        model.model_name.add("");
                    } else {
                        model.model_name.set(j, "");
                    }

                    if (model.original_width.size() - 1 < j) {
                        model.original_width.add(100);
                    } else {
                        model.original_width.set(j, 100);
                    }

                    if (model.original_height.size() - 1 < j) {
                        model.original_height.add(100);
                    } else {
                        model.original_height.set(j, 100);
                    }

                    if (model.date_time.size() - 1 < j) {
                        model.date_time.add("");
                    } else {
                        model.date_time.set(j, "");
                    }
                }
            }

            // A frame is recorded once, however many of its slots were reset.
            if (emptyPhoto) { // no photo drop !!!
                emptyId.add(frameList.get(i).id);
                emptyFrame.add(frameList.get(i));
            }
        }

        // 아래 그룹에서만 이미지가 없는 페이지 삭제, 이외 그룹은 유지
        if ((
                this.productGroup.equals("GROUP_PHOTO") ||
                        this.productGroup.equals("GROUP_MAGNET") ||
                        this.productGroup.equals("GROUP_PHOTOSTICKER") ||
                        this.productGroup.equals("GROUP_KEYCHAIN") ||
                        this.productGroup.equals("GROUP_CANVAS")
        ) && replaceIdSet == null) {
            // Removal runs only when replaceIdSet is null. emptyFrame is cleared afterwards even
            // if nothing was removed.
            int size = this.frameList.size();
            this.frameList.remove(new FrameModels.modelCallbackBoolean() {
                @Override
                public boolean callback(FrameModels.FrameModel model) {
                    return emptyId.indexOf(model.id) != -1;
                }
            });
            // Only when something was removed do all remaining frames get marked for re-upload and
            // a thumbnail refresh.
            if (size != this.frameList.size())
                this.frameList.forEach(new FrameModels.modelCallback() {
                    @Override
                    public void callback(FrameModels.FrameModel model) {
                        model.uploaded = false;
                        model.thumbNeedUpdate = true;
                    }
                });
            this.emptyFrame.clear();
        }

        // updateFrame is replaced on every call, not added to.
        updateFrame = frameList.filter(new FrameModels.modelCallbackBoolean() {
            @Override
            public boolean callback(FrameModels.FrameModel model) {
                return model.needUpdate;
            }
        });
        // A single frame needing an update marks every frame for re-upload and clears emptyFrame.
        if (updateFrame.size() > 0) {
            frameList.forEach(new FrameModels.modelCallback() {
                @Override
                public void callback(FrameModels.FrameModel model) {
                    model.uploaded = false;
                    model.thumbNeedUpdate = true;
                }
            });
            emptyFrame.clear();
        }
    }
}
