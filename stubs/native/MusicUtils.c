/*
 * Stand-in for the native library MusicUtils (mp3lame, stlport_shared and iconv, which the same
 * class loads, are empty libraries built from empty.c): the JNI side of
 * com.cynonex.MobileKTV.intonation.utils.MusicUtils.
 * - volCancel: removing the singer's voice from an MP3 is beyond this stand-in. It writes nothing,
 *   reports no progress and returns -1, by which the callers learn that the voice could not be
 *   removed (they then keep the original file or give up the conversion).
 * - getMp3Channel: the channel count (1 or 2) of the first MPEG audio frame, after an ID3v2 tag;
 *   -1 when the file can't be read or holds no frame.
 * - convertLrcToErcu: turns a UTF-8 LRC lyric file into the song-data text that the EvIntonation
 *   stand-in reads (format at the top of EvIntonation.c): each timed LRC line becomes a sentence
 *   lasting until the next line (10 s at most, 5 s for the last), its text split into words (a
 *   CJK character, or a run of other non-blank characters) that share 90% of that time evenly,
 *   with no pitch (MIDI 0). Returns 0, or -1 when nothing could be read or written.
 * - setVolCancelRunning: kept, though volCancel has nothing to stop.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG(m) Java_com_cynonex_MobileKTV_intonation_utils_MusicUtils_##m

typedef struct { int ms; char *text; } Line;

static volatile int gRunning;

JNIEXPORT void JNICALL PKG(native_1init)(JNIEnv *e, jclass c) {}

JNIEXPORT void JNICALL PKG(setVolCancelRunning)(JNIEnv *e, jclass c, jboolean running) { gRunning = running; }

JNIEXPORT jdouble JNICALL PKG(volCancel)(JNIEnv *e, jclass c, jstring mp3, jstring out, jobject listener)
{
	return -1;
}

JNIEXPORT jint JNICALL PKG(getMp3Channel)(JNIEnv *e, jclass c, jstring path)
{
	const char *p = (*e)->GetStringUTFChars(e, path, NULL);
	FILE *f = fopen(p, "rb");
	unsigned char b[4];
	long pos = 0;
	int r = -1, i;
	(*e)->ReleaseStringUTFChars(e, path, p);
	if (!f)
		return -1;
	if (fread(b, 1, 4, f) == 4 && !memcmp(b, "ID3", 3)) {	/* skip the tag: its size is syncsafe */
		unsigned char h[6];
		if (fread(h, 1, 6, f) == 6)
			pos = 10 + (h[2] << 21 | h[3] << 14 | h[4] << 7 | h[5]) + (h[1] & 0x10 ? 10 : 0);
	}
	for (i = 0; r < 0 && i < 65536 && !fseek(f, pos + i, SEEK_SET) && fread(b, 1, 4, f) == 4; i++)
		if (b[0] == 0xFF && (b[1] & 0xE0) == 0xE0 && (b[1] & 6) && (b[2] >> 4) != 15 && ((b[2] >> 2) & 3) != 3)
			r = (b[3] >> 6) == 3 ? 1 : 2;
	fclose(f);
	return r;
}

/* the next word from p on: sets *from to its start and returns its end, or NULL when none is left */
static char *nextWord(char *p, char **from)
{
	p += strspn(p, " \t");
	if (!*p)
		return NULL;
	*from = p;
	if ((unsigned char)*p >= 0x80)
		for (p++; ((unsigned char)*p & 0xC0) == 0x80; p++)
			;
	else
		while (*p && *p != ' ' && *p != '\t' && (unsigned char)*p < 0x80)
			p++;
	return p;
}

static int byTime(const void *a, const void *b) { return ((const Line *)a)->ms - ((const Line *)b)->ms; }

JNIEXPORT jint JNICALL PKG(convertLrcToErcu)(JNIEnv *e, jclass c, jstring lrc, jstring out)
{
	const char *in = (*e)->GetStringUTFChars(e, lrc, NULL), *o = (*e)->GetStringUTFChars(e, out, NULL);
	FILE *f = fopen(in, "rb");
	char *s = NULL, *p, *nl;
	Line *lines = NULL;
	int n = 0, cap = 0, words = 0, len, i;
	if (f) {
		fseek(f, 0, SEEK_END);
		len = ftell(f);
		fseek(f, 0, SEEK_SET);
		s = calloc(len + 1, 1);
		len = fread(s, 1, len, f);
		fclose(f);
		f = NULL;
		p = strncmp(s, "\xEF\xBB\xBF", 3) ? s : s + 3;
		for (; p && *p; p = nl) {	/* [mm:ss.xx][mm:ss.xx]text: one entry a time tag */
			int m, k, first = n;
			double sec;
			if ((nl = strchr(p, '\n')) != NULL)
				*nl++ = 0;
			p[strcspn(p, "\r")] = 0;
			while (sscanf(p, "[%d:%lf]%n", &m, &sec, &k) == 2 && k > 0) {
				if (n == cap)
					lines = realloc(lines, (cap = cap * 2 + 64) * sizeof(Line));
				lines[n++].ms = m * 60000 + (int)(sec * 1000 + 0.5);
				p += k;
			}
			for (i = first; i < n; i++)
				lines[i].text = p;
		}
		qsort(lines, n, sizeof(Line), byTime);
		f = fopen(o, "w");
	}
	for (i = 0; f && i < n; i++) {
		int start = lines[i].ms, end = i + 1 < n ? lines[i + 1].ms : start + 5000, k = 0, w;
		char word[256], *from;
		if (end - start > 10000)
			end = start + 10000;
		for (p = lines[i].text; (p = nextWord(p, &from)) != NULL; k++)
			;
		for (p = lines[i].text, w = 0; w < k; w++) {
			p = nextWord(p, &from);
			snprintf(word, sizeof word, "%.*s", (int)(p - from), from);
			fprintf(f, "%d %d 0 %s\n", start + (end - start) * 9 / 10 * w / k,
				start + (end - start) * 9 / 10 * (w + 1) / k, word);
		}
		if (k)
			fprintf(f, "\n");
		words += k;
	}
	if (f && fclose(f) == 0 && words)
		words = -words;
	free(lines);
	free(s);
	(*e)->ReleaseStringUTFChars(e, lrc, in);
	(*e)->ReleaseStringUTFChars(e, out, o);
	return words < 0 ? 0 : -1;
}
