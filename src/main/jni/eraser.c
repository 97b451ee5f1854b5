/*
 * The native library "eraser": the auto eraser's flood fill, the extractor's marker-based
 * watershed and the smooth screen's edge filters. Pixels are ARGB ints as Bitmap.getPixels
 * gives them; a pixel with alpha 0 is a cleared one.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ALPHA(p) (((unsigned int)(p) >> 24) & 0xff)
#define KEEP_MARK ((jint)0xff0000ff)
#define REMOVE_MARK ((jint)0xffff0000)

/* the largest difference of one colour channel between two pixels */
static int colour_distance(jint a, jint b)
{
	int d = 0, shift;
	for (shift = 0; shift <= 16; shift += 8) {
		int c = abs((int)((a >> shift) & 0xff) - (int)((b >> shift) & 0xff));
		if (c > d)
			d = c;
	}
	return d;
}

/* the index of the n-th 4-neighbour of i, or -1 outside the picture */
static int neighbour(int i, int n, int width, int height)
{
	int x = i % width, y = i / width;
	switch (n) {
	case 0: return x > 0 ? i - 1 : -1;
	case 1: return x < width - 1 ? i + 1 : -1;
	case 2: return y > 0 ? i - width : -1;
	default: return y < height - 1 ? i + width : -1;
	}
}

/*
 * Clears every pixel connected to the seed through its 4 neighbours whose colour lies within
 * the threshold of the seed's colour; cleared pixels stop the fill.
 */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(
		JNIEnv *env, jclass cls, jintArray source, jint width, jint height, jint seed, jint threshold)
{
	int count = width * height, top = 0, n;
	jint *pixels, seedColour;
	int *stack;
	if (seed < 0 || seed >= count)
		return;
	pixels = (*env)->GetIntArrayElements(env, source, NULL);
	seedColour = pixels[seed];
	stack = malloc(sizeof(int) * (count + 1));
	if (stack != NULL && ALPHA(seedColour) != 0) {
		stack[top++] = seed;
		pixels[seed] = 0;
		while (top > 0) {
			int i = stack[--top];
			for (n = 0; n < 4; n++) {
				int j = neighbour(i, n, width, height);
				if (j >= 0 && ALPHA(pixels[j]) != 0
						&& colour_distance(pixels[j], seedColour) <= threshold) {
					pixels[j] = 0;
					stack[top++] = j;
				}
			}
		}
	}
	free(stack);
	(*env)->ReleaseIntArrayElements(env, source, pixels, 0);
}

/*
 * Grows the keep (blue) and remove (red) marks over the picture, the most alike colours first,
 * and clears every pixel that ends on the remove side. Without both marks nothing changes.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(
		JNIEnv *env, jclass cls, jintArray source, jintArray marker, jint width, jint height)
{
	int count = width * height, i, n, level, hasKeep = 0, hasRemove = 0, cut = 0;
	jint *pixels = (*env)->GetIntArrayElements(env, source, NULL);
	jint *marks = (*env)->GetIntArrayElements(env, marker, NULL);
	/* label: 0 none, 1 keep, 2 remove; a pixel takes the label it is first popped with */
	unsigned char *label = calloc(count, 1);
	/* queued entries (pixel, label), chained in 256 buckets by colour distance */
	int size = 0, capacity = count + 16, *pixel = malloc(sizeof(int) * capacity);
	int *next = malloc(sizeof(int) * capacity);
	unsigned char *with = malloc(capacity);
	int head[256];
	for (level = 0; level < 256; level++)
		head[level] = -1;
	for (i = 0; i < count; i++) {
		if (ALPHA(pixels[i]) == 0)
			continue;
		if (marks[i] == KEEP_MARK)
			hasKeep = 1;
		else if (marks[i] == REMOVE_MARK)
			hasRemove = 1;
	}
	for (i = 0; hasKeep && hasRemove && i < count; i++) {
		if (ALPHA(pixels[i]) != 0 && (marks[i] == KEEP_MARK || marks[i] == REMOVE_MARK)) {
			pixel[size] = i;
			with[size] = marks[i] == KEEP_MARK ? 1 : 2;
			next[size] = head[0];
			head[0] = size++;
		}
	}
	for (level = 0; hasKeep && hasRemove && level < 256; level++) {
		while (head[level] >= 0) {
			int e = head[level];
			head[level] = next[e];
			i = pixel[e];
			if (label[i] != 0)
				continue;
			label[i] = with[e];
			for (n = 0; n < 4; n++) {
				int j = neighbour(i, n, width, height), d;
				if (j < 0 || label[j] != 0 || ALPHA(pixels[j]) == 0)
					continue;
				if (size == capacity) {
					capacity *= 2;
					pixel = realloc(pixel, sizeof(int) * capacity);
					next = realloc(next, sizeof(int) * capacity);
					with = realloc(with, capacity);
				}
				d = colour_distance(pixels[i], pixels[j]);
				if (d < level)
					d = level;
				pixel[size] = j;
				with[size] = label[i];
				next[size] = head[d];
				head[d] = size++;
			}
		}
	}
	for (i = 0; i < count; i++) {
		if (label[i] == 2) {
			pixels[i] = 0;
			cut = 1;
		}
	}
	free(label);
	free(pixel);
	free(next);
	free(with);
	(*env)->ReleaseIntArrayElements(env, marker, marks, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, source, pixels, cut ? 0 : JNI_ABORT);
	return cut ? JNI_TRUE : JNI_FALSE;
}

/* how many of the 4 neighbours of i are opaque (opaque 1) or cleared (opaque 0); none outside the picture */
static int neighbours_that_are(const jint *pixels, int i, int width, int height, int opaque)
{
	int n, found = 0;
	for (n = 0; n < 4; n++) {
		int j = neighbour(i, n, width, height);
		if (j >= 0 && (ALPHA(pixels[j]) != 0) == opaque)
			found++;
	}
	return found;
}

/* result is source with the pixels cleared that have a cleared neighbour (clip) or at most one opaque one */
static void trim(JNIEnv *env, jintArray source, jintArray result, int width, int height, int clip)
{
	int i, count = width * height;
	jint *src = (*env)->GetIntArrayElements(env, source, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, result, NULL);
	for (i = 0; i < count; i++) {
		int gone = clip ? neighbours_that_are(src, i, width, height, 0) > 0
				: neighbours_that_are(src, i, width, height, 1) <= 1;
		dst[i] = gone ? 0 : src[i];
	}
	(*env)->ReleaseIntArrayElements(env, source, src, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, result, dst, 0);
}

/* the edge trimmed by one pixel: every opaque pixel next to a cleared one cleared */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeClip1Px(
		JNIEnv *env, jclass cls, jintArray source, jintArray result, jint width, jint height)
{
	trim(env, source, result, width, height, 1);
}

/* thin spikes and lone pixels cleared: those with at most one opaque 4-neighbour */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeRemoveSpike(
		JNIEnv *env, jclass cls, jintArray source, jintArray result, jint width, jint height)
{
	trim(env, source, result, width, height, 0);
}

/* result is source feathered: each alpha lowered to the mean alpha of its 3x3 neighbourhood */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeSmooth(
		JNIEnv *env, jclass cls, jintArray source, jintArray result, jint width, jint height)
{
	int x, y, dx, dy;
	jint *src = (*env)->GetIntArrayElements(env, source, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, result, NULL);
	for (y = 0; y < height; y++) {
		for (x = 0; x < width; x++) {
			int i = y * width + x, sum = 0, cells = 0;
			unsigned int alpha = ALPHA(src[i]), mean;
			for (dy = -1; dy <= 1; dy++) {
				for (dx = -1; dx <= 1; dx++) {
					if (x + dx >= 0 && x + dx < width && y + dy >= 0 && y + dy < height) {
						sum += ALPHA(src[i + dy * width + dx]);
						cells++;
					}
				}
			}
			mean = sum / cells;
			if (mean < alpha)
				alpha = mean;
			dst[i] = (jint)((alpha << 24) | ((unsigned int)src[i] & 0xffffff));
		}
	}
	(*env)->ReleaseIntArrayElements(env, source, src, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, result, dst, 0);
}
