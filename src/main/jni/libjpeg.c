/*
 * Native side of com.velnetia.printage.libs.LibJPEG.rgbYccConvert: the same RGB to NV21
 * conversion as the Java rgb_ycc_convert, returned as a new byte[stride*height*3/2].
 * Pixels are read row by row through Bitmap.getPixels, so it also runs on a desktop JVM.
 */
#include <jni.h>
#include <stdlib.h>

#define JSAMPLE_SIZE 256
#define CENTERJSAMPLE 128
#define SCALEBITS 16
#define CBCR_OFFSET (CENTERJSAMPLE << SCALEBITS)
#define ONE_HALF (1 << (SCALEBITS - 1))
#define FIX(x) ((int) ((x) * (1L << SCALEBITS) + 0.5))

#define R_Y_OFFSET 0
#define G_Y_OFFSET JSAMPLE_SIZE
#define B_Y_OFFSET (JSAMPLE_SIZE * 2)
#define R_CB_OFFSET (JSAMPLE_SIZE * 3)
#define G_CB_OFFSET (JSAMPLE_SIZE * 4)
#define B_CB_OFFSET (JSAMPLE_SIZE * 5)
#define R_CR_OFFSET (JSAMPLE_SIZE * 6)
#define G_CR_OFFSET (JSAMPLE_SIZE * 7)
#define B_CR_OFFSET (JSAMPLE_SIZE * 8)
#define TABLE_SIZE (JSAMPLE_SIZE * 9)

static int rgb_ycc_tab[TABLE_SIZE];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	int i;
	for (i = 0; i < JSAMPLE_SIZE; i++) {
		rgb_ycc_tab[i + R_Y_OFFSET] = FIX(0.299) * i;
		rgb_ycc_tab[i + G_Y_OFFSET] = FIX(0.587) * i;
		rgb_ycc_tab[i + B_Y_OFFSET] = FIX(0.114) * i + ONE_HALF;
		rgb_ycc_tab[i + R_CB_OFFSET] = (-FIX(0.168735892)) * i;
		rgb_ycc_tab[i + G_CB_OFFSET] = (-FIX(0.331264108)) * i;
		rgb_ycc_tab[i + B_CB_OFFSET] = FIX(0.5) * i + CBCR_OFFSET + ONE_HALF - 1;
		rgb_ycc_tab[i + R_CR_OFFSET] = FIX(0.5) * i + CBCR_OFFSET + ONE_HALF - 1;
		rgb_ycc_tab[i + G_CR_OFFSET] = (-FIX(0.418687589)) * i;
		rgb_ycc_tab[i + B_CR_OFFSET] = (-FIX(0.081312411)) * i;
	}
	return JNI_VERSION_1_6;
}

JNIEXPORT jbyteArray JNICALL
Java_com_velnetia_printage_libs_LibJPEG_rgbYccConvert(JNIEnv *env, jclass clazz,
		jobject image_data, jint stride, jint height) {
	jint size = stride * height * 3 / 2;
	jclass bitmapClass;
	jmethodID getPixels;
	jintArray row;
	jbyteArray result;
	jint *rgb;
	unsigned char *out;
	int uv_offset = stride * height;
	int ycc_offset = 0;
	int idx = 0;
	int i, j;

	bitmapClass = (*env)->GetObjectClass(env, image_data);
	getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
	if (getPixels == NULL)
		return NULL;
	row = (*env)->NewIntArray(env, stride);
	result = (*env)->NewByteArray(env, size);
	if (row == NULL || result == NULL)
		return NULL;
	rgb = malloc(sizeof(jint) * (stride > 0 ? stride : 1));
	out = malloc(size > 0 ? size : 1);

	for (j = 0; j < height; j++) {
		(*env)->CallVoidMethod(env, image_data, getPixels, row, 0, stride, 0, j, stride, 1);
		if ((*env)->ExceptionCheck(env))
			goto done;
		(*env)->GetIntArrayRegion(env, row, 0, stride, rgb);
		for (i = 0; i < stride; i++) {
			int r = (rgb[i] & 0x00FF0000) >> 16;
			int g = (rgb[i] & 0x0000FF00) >> 8;
			int b = rgb[i] & 0x000000FF;

			out[ycc_offset] = (unsigned char) ((rgb_ycc_tab[r + R_Y_OFFSET]
					+ rgb_ycc_tab[g + G_Y_OFFSET] + rgb_ycc_tab[b + B_Y_OFFSET]) >> SCALEBITS);

			// Same column parity rule as the Java twin: idx runs on across rows.
			if (j % 2 == 0 && idx % 2 == 0) {
				if (uv_offset + 2 > size) {
					// Where the Java twin would index past the end of its array.
					(*env)->ThrowNew(env, (*env)->FindClass(env,
							"java/lang/ArrayIndexOutOfBoundsException"), "rgbYccConvert");
					goto done;
				}
				out[uv_offset++] = (unsigned char) ((rgb_ycc_tab[r + R_CR_OFFSET]
						+ rgb_ycc_tab[g + G_CR_OFFSET] + rgb_ycc_tab[b + B_CR_OFFSET]) >> SCALEBITS);
				out[uv_offset++] = (unsigned char) ((rgb_ycc_tab[r + R_CB_OFFSET]
						+ rgb_ycc_tab[g + G_CB_OFFSET] + rgb_ycc_tab[b + B_CB_OFFSET]) >> SCALEBITS);
			}

			ycc_offset++;
			idx++;
		}
	}
	(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) out);

done:
	free(rgb);
	free(out);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return result;
}
