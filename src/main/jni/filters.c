/*
 * Native side of ImagePreview.basicFilter and ImagePreview.specialFilter, the photo filters of
 * the image editor. Pixels are read and written through Bitmap.getPixels/setPixels (ARGB, not
 * premultiplied), so it also runs on a desktop JVM. Alpha is kept as it is. No libm: curves
 * bend with bias() instead of pow().
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CLAMP(v) ((v) < 0 ? 0 : ((v) > 255 ? 255 : (v)))
#define LUMA(r, g, b) ((77 * (r) + 150 * (g) + 29 * (b)) >> 8)
#define CURVES 768

enum { PLAIN, ENHANCE, SKETCH, SKETCH_BW };

/*
 * One filter of the app caps' filter_list, found by its type. Per pixel: HDR local contrast
 * (detail), saturation (100 keeps it, 0 is grey), then per channel the tone curve: where mid
 * grey 128 goes (so a grey pixel with mids that differ takes a tint), contrast (>0 S-curve,
 * <0 flatter), and output black and white points; then a darkening towards the corners
 * (vignette, 0..100).
 */
typedef struct {
	const char *type;
	int mode, sat, mid[3], contrast, lo[3], hi[3], vignette, detail;
} filter_def;

static const filter_def filters[] = {
	/* Original: nothing changes */
	{"Thumb", PLAIN, 100, {128, 128, 128}, 0, {0, 0, 0}, {255, 255, 255}, 0, 0},
	/* Enhance: levels stretched to the image's own range, local contrast, livelier colour */
	{"HDR", ENHANCE, 125, {128, 128, 128}, 20, {0, 0, 0}, {255, 255, 255}, 0, 40},
	/* black and white */
	{"Mono", PLAIN, 0, {128, 128, 128}, 15, {0, 0, 0}, {255, 255, 255}, 0, 0},
	/* lomo, yellow cast: strong contrast and colour, dark corners */
	{"LomoY", PLAIN, 130, {137, 135, 115}, 45, {0, 0, 10}, {255, 250, 225}, 60, 0},
	/* burnt: dark, hard and orange */
	{"Burn", PLAIN, 110, {133, 115, 97}, 50, {0, 0, 0}, {255, 235, 210}, 40, 0},
	/* brown tones */
	{"Sepia", PLAIN, 0, {153, 128, 91}, 10, {20, 10, 0}, {255, 245, 225}, 0, 0},
	/* colour pencil drawing */
	{"Sketch", SKETCH, 100, {128, 128, 128}, 0, {0, 0, 0}, {255, 255, 255}, 0, 0},
	/* soft pink tint */
	{"Pink", PLAIN, 90, {147, 128, 139}, -10, {30, 10, 25}, {255, 235, 250}, 0, 0},
	/* warm glow, lifted shadows */
	{"Rise", PLAIN, 95, {142, 135, 124}, -15, {25, 20, 10}, {255, 255, 255}, 0, 0},
	/* cold steel: almost grey, blue, hard */
	{"Metal", PLAIN, 25, {121, 128, 135}, 40, {0, 5, 12}, {235, 245, 255}, 0, 0},
	/* faded brown */
	{"Sepia2", PLAIN, 0, {147, 128, 100}, -20, {45, 30, 15}, {245, 230, 200}, 0, 0},
	/* dark old print, dark corners */
	{"Dark", PLAIN, 0, {119, 113, 104}, 25, {10, 8, 5}, {200, 190, 170}, 80, 0},
	/* lomo, cyan cast: strong contrast and colour, dark corners */
	{"LomoC", PLAIN, 130, {118, 133, 142}, 45, {0, 0, 20}, {235, 255, 255}, 60, 0},
	/* grey pencil drawing */
	{"SketchBW", SKETCH_BW, 0, {104, 104, 104}, 0, {0, 0, 0}, {255, 255, 255}, 0, 0},
	/* brown tones that keep some of the colour */
	{"SepiaC", PLAIN, 45, {147, 128, 104}, 10, {10, 5, 0}, {255, 245, 225}, 0, 0},
	/* light, dusty and washed out */
	{"Reyes", PLAIN, 70, {139, 137, 133}, -30, {50, 45, 40}, {250, 245, 235}, 0, 0},
	/* city: cool, hard, less colour */
	{"Metro", PLAIN, 80, {124, 130, 135}, 50, {0, 10, 20}, {245, 250, 255}, 30, 0},
};

/* Curve through (0,0), (0.5,a) and (1,1) */
static double bias(double x, double a) {
	return x / ((1 / a - 2) * (1 - x) + 1);
}

/* Box blur of a w*h plane, radius r, edges repeated; in place */
static void box_blur(unsigned char *p, int w, int h, int r) {
	unsigned char *t = malloc((size_t) w * h);
	int n = 2 * r + 1, x, y, i, sum;

	for (y = 0; y < h; y++) {
		unsigned char *s = p + (size_t) y * w, *d = t + (size_t) y * w;
		for (sum = 0, i = -r; i <= r; i++) sum += s[i < 0 ? 0 : (i >= w ? w - 1 : i)];
		for (x = 0; x < w; x++) {
			int a = x + r + 1, b = x - r;
			d[x] = sum / n;
			sum += s[a >= w ? w - 1 : a] - s[b < 0 ? 0 : b];
		}
	}
	for (x = 0; x < w; x++) {
		for (sum = 0, i = -r; i <= r; i++) sum += t[(size_t) (i < 0 ? 0 : (i >= h ? h - 1 : i)) * w + x];
		for (y = 0; y < h; y++) {
			int a = y + r + 1, b = y - r;
			p[(size_t) y * w + x] = sum / n;
			sum += t[(size_t) (a >= h ? h - 1 : a) * w + x] - t[(size_t) (b < 0 ? 0 : b) * w + x];
		}
	}
	free(t);
}

/* The filter's three tone curves; for Enhance first the stretch of [lo, hi] of the pixels' luma */
static void build_curves(const filter_def *f, const jint *px, int n, unsigned char *curve) {
	double lo = 0, hi = 255;
	int c, v;

	if (f->mode == ENHANCE) {
		int hist[256] = {0}, i, acc;
		for (i = 0; i < n; i++) hist[LUMA((px[i] >> 16) & 255, (px[i] >> 8) & 255, px[i] & 255)]++;
		for (acc = 0, i = 0; i < 255 && (acc += hist[i]) <= n / 200; i++);
		lo = i;
		for (acc = 0, i = 255; i > 0 && (acc += hist[i]) <= n / 200; i--);
		hi = i > lo ? i : lo + 1;
	}
	for (c = 0; c < 3; c++)
		for (v = 0; v < 256; v++) {
			double x = (v - lo) / (hi - lo);
			x = x < 0 ? 0 : (x > 1 ? 1 : x);
			x = bias(x, f->mid[c] / 256.0);
			if (f->contrast > 0) x += f->contrast / 100.0 * (x * x * (3 - 2 * x) - x);
			else x = 0.5 + (x - 0.5) * (1 + f->contrast / 100.0);
			x = f->lo[c] + x * (f->hi[c] - f->lo[c]);
			curve[c * 256 + v] = (unsigned char) CLAMP((int) (x + 0.5));
		}
}

/*
 * bri, con, sat and temp run 0..256, 128 leaves the value as it is: brightness bends the curve
 * (mid grey goes to 64..192), contrast is a slope about mid grey (con/128), saturation a factor
 * sat/128 away from grey, temperature a gain of red against blue (up to 20%). The whole bitmap
 * is changed in place.
 */
JNIEXPORT void JNICALL
Java_com_velnetia_printage_views_photo_ImagePreview_basicFilter(JNIEnv *env, jobject thiz,
		jobject bitmap, jint bri, jint con, jint sat, jint temp, jobject context) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	int w = (*env)->CallIntMethod(env, bitmap, getWidth);
	int h = (*env)->CallIntMethod(env, bitmap, getHeight);
	double mid = 0.5 + (bri - 128) / 512.0, t = (temp - 128) / 128.0;
	double gain[3] = {1 + 0.2 * t, 1 + 0.05 * t, 1 - 0.2 * t};
	unsigned char curve[CURVES];
	jintArray row;
	jint *px;
	int c, v, x, y;

	if (w <= 0 || h <= 0) return;
	for (c = 0; c < 3; c++)
		for (v = 0; v < 256; v++) {
			double x1 = ((bias(v / 255.0, mid) * 255 - 128) * con / 128.0 + 128) * gain[c];
			curve[c * 256 + v] = x1 < 0 ? 0 : (x1 > 255 ? 255 : (int) (x1 + 0.5));
		}
	row = (*env)->NewIntArray(env, w);
	if (row == NULL) return;
	px = malloc(sizeof(jint) * w);
	for (y = 0; y < h; y++) {
		(*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env)) break;
		(*env)->GetIntArrayRegion(env, row, 0, w, px);
		for (x = 0; x < w; x++) {
			int r = curve[(px[x] >> 16) & 255], g = curve[256 + ((px[x] >> 8) & 255)];
			int b = curve[512 + (px[x] & 255)], l = LUMA(r, g, b);
			r = l + (r - l) * sat / 128;
			g = l + (g - l) * sat / 128;
			b = l + (b - l) * sat / 128;
			px[x] = (px[x] & 0xFF000000) | (CLAMP(r) << 16) | (CLAMP(g) << 8) | CLAMP(b);
		}
		(*env)->SetIntArrayRegion(env, row, 0, w, px);
		(*env)->CallVoidMethod(env, bitmap, setPixels, row, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env)) break;
	}
	free(px);
	(*env)->DeleteLocalRef(env, row);
}

/*
 * Applies the filter named type to the rect (left, top, width, height) of bitmap, mixed with the
 * pixels there by strength/256 (0..256). The returned map is the filter's three tone curves
 * (R, G, B, 256 bytes each) followed by the type's name; the caller passes it back, and while it
 * names the same type it is used again as it is, so Enhance keeps the levels it measured on the
 * first call for this image (the caller empties the map on a new image, type or rotation).
 * An unknown type leaves the bitmap alone and returns map.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_velnetia_printage_views_photo_ImagePreview_specialFilter(JNIEnv *env, jobject thiz,
		jobject bitmap, jstring type, jint strength, jint left, jint top, jint width, jint height,
		jbyteArray map, jobject context) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	int bw = (*env)->CallIntMethod(env, bitmap, getWidth);
	int bh = (*env)->CallIntMethod(env, bitmap, getHeight);
	const filter_def *f = NULL;
	const char *name;
	unsigned char curve[CURVES], *plane = NULL;
	size_t len;
	jintArray pixels;
	jint *px;
	int i, n, x, y;

	if (left < 0) { width += left; left = 0; }
	if (top < 0) { height += top; top = 0; }
	if (left + width > bw) width = bw - left;
	if (top + height > bh) height = bh - top;
	if (width <= 0 || height <= 0) return map;

	name = (*env)->GetStringUTFChars(env, type, NULL);
	len = strlen(name);
	for (i = 0; i < (int) (sizeof(filters) / sizeof(filters[0])); i++)
		if (strcmp(filters[i].type, name) == 0) f = &filters[i];
	if (f == NULL) {
		(*env)->ReleaseStringUTFChars(env, type, name);
		return map;
	}

	n = width * height;
	pixels = (*env)->NewIntArray(env, n);
	if (pixels == NULL) {
		(*env)->ReleaseStringUTFChars(env, type, name);
		return map;
	}
	(*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, width, left, top, width, height);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ReleaseStringUTFChars(env, type, name);
		return map;
	}
	px = (*env)->GetIntArrayElements(env, pixels, NULL);

	/* The map from the last call serves while it was made for this type */
	if (map != NULL && (*env)->GetArrayLength(env, map) == (jsize) (CURVES + len)) {
		jbyte *m = (*env)->GetByteArrayElements(env, map, NULL);
		int same = memcmp(m + CURVES, name, len) == 0;
		if (same) memcpy(curve, m, CURVES);
		(*env)->ReleaseByteArrayElements(env, map, m, JNI_ABORT);
		if (!same) map = NULL;
	} else map = NULL;
	if (map == NULL) {
		build_curves(f, px, n, curve);
		map = (*env)->NewByteArray(env, (jsize) (CURVES + len));
		(*env)->SetByteArrayRegion(env, map, 0, CURVES, (jbyte *) curve);
		(*env)->SetByteArrayRegion(env, map, CURVES, (jsize) len, (const jbyte *) name);
	}
	(*env)->ReleaseStringUTFChars(env, type, name);

	/* Enhance: luma blurred wide; sketch: luma turned negative and blurred narrow */
	if (f->mode != PLAIN) {
		int big = width > height ? width : height;
		plane = malloc((size_t) n);
		for (i = 0; i < n; i++) {
			int l = LUMA((px[i] >> 16) & 255, (px[i] >> 8) & 255, px[i] & 255);
			plane[i] = f->mode == ENHANCE ? l : 255 - l;
		}
		if (f->mode == ENHANCE) box_blur(plane, width, height, big / 40 > 2 ? big / 40 : 2);
		else box_blur(plane, width, height, big / 300 > 1 ? big / 300 : 1);
	}

	for (y = 0, i = 0; y < height; y++)
		for (x = 0; x < width; x++, i++) {
			int r0 = (px[i] >> 16) & 255, g0 = (px[i] >> 8) & 255, b0 = px[i] & 255;
			int r = r0, g = g0, b = b0, l = LUMA(r, g, b);

			if (f->mode == SKETCH || f->mode == SKETCH_BW) {
				/* colour dodge of the grey by its blurred negative leaves only the edges dark */
				int s = plane[i] >= 255 ? 255 : l * 255 / (255 - plane[i]);
				s = CLAMP(s);
				if (f->mode == SKETCH) {
					r = s * (128 + r / 2) / 255;
					g = s * (128 + g / 2) / 255;
					b = s * (128 + b / 2) / 255;
				} else r = g = b = s;
				l = LUMA(r, g, b);
			} else if (f->mode == ENHANCE) {
				int d = (l - plane[i]) * f->detail / 100;
				r = CLAMP(r + d);
				g = CLAMP(g + d);
				b = CLAMP(b + d);
				l = CLAMP(l + d);
			}
			if (f->sat != 100) {
				r = CLAMP(l + (r - l) * f->sat / 100);
				g = CLAMP(l + (g - l) * f->sat / 100);
				b = CLAMP(l + (b - l) * f->sat / 100);
			}
			r = curve[r];
			g = curve[256 + g];
			b = curve[512 + b];
			if (f->vignette) {
				double dx = (2.0 * x - (width - 1)) / width, dy = (2.0 * y - (height - 1)) / height;
				double d2 = (dx * dx + dy * dy) / 2, k = 1 - f->vignette / 100.0 * 0.8 * d2 * d2;
				r = (int) (r * k);
				g = (int) (g * k);
				b = (int) (b * k);
			}
			r = r0 + (r - r0) * strength / 256;
			g = g0 + (g - g0) * strength / 256;
			b = b0 + (b - b0) * strength / 256;
			px[i] = (px[i] & 0xFF000000) | (CLAMP(r) << 16) | (CLAMP(g) << 8) | CLAMP(b);
		}
	free(plane);

	(*env)->ReleaseIntArrayElements(env, pixels, px, 0);
	(*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, width, left, top, width, height);
	(*env)->DeleteLocalRef(env, pixels);
	return map;
}
