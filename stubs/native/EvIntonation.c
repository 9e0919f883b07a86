/*
 * Stand-in for the native library EvIntonation (the names EvEvaluator, xml2, iconv and
 * stlport_shared that the same classes load are empty libraries built from empty.c): the JNI side
 * of com.cynonex.MobileKTV.intonation.data.grade.EvIntonationGrade, EvIntonationReplay and
 * EvIntonationDataSource. It reads a song's pitch and lyric data from a plain text file, estimates
 * the sung pitch of 16-bit mono PCM by autocorrelation and scores it against the song's notes.
 *
 * Song data (.erc, the file a song names as "audiofeaturesfile"; also the .ercu that
 * MusicUtils.convertLrcToErcu writes): UTF-8 text, one sung word a line, in time order:
 *     <start ms> <end ms> <MIDI note, 60 = C4, 0 = no pitch> <word>
 * A blank line ends a sentence (a lyric line); a line starting with '#' is a comment.
 *
 * Sung features (.eur): EvIntonationGrade.stop() writes them to the path given by setEurFilePath,
 * EvIntonationReplay.setEurFilePath reads them back. One scored piece (70 ms) a line:
 *     <start ms> <end ms> <target MIDI, 0 = none> <sung MIDI, 0 = unvoiced> <accuracy 0..1> <volume 0..1>
 *
 * Scores run 0..100. A piece's accuracy is 1 - |sung - target| / tolerance (not below 0), the sung
 * note taken in the octave nearest the target; the tolerance is 3 semitones less the grade level
 * (at least 1; 2 when no level is set). A sentence scores the mean accuracy of its pieces; the
 * report's melody score is the mean over all pieces that have a note, its volume score the share
 * of those that were sung, and the total 0.8 * melody + 0.2 * volume.
 * The native objects live in a small table; the Java int field holds the index + 1.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG(c, m) Java_com_cynonex_MobileKTV_intonation_data_grade_##c##_##m
#define CLS "com/cynonex/MobileKTV/intonation/data/grade/"
#define MAX_OBJ 32

typedef struct { int on, off, midi, line; char *text; } Word;
typedef struct { int on, off, target; float sung, acc, vol; } Unit;
typedef struct {
	int used, rate, level, delay;
	Word *w; int nw, nl, *ls, lo, hi;	/* words, lines, first word of each line (ls[nl] = nw), note range */
	int wc, pc, lc, tc;			/* cursors: lyric word, pitch word, lyric line, time line */
	Unit *u; int nu, cap;
	long last;				/* replay: latest time asked for, -1 before any */
	char *eur;
} Obj;

static Obj gObj[MAX_OBJ];
static jfieldID gFid[3];		/* handle fields of Grade, Replay, DataSource */
static pthread_mutex_t gLock = PTHREAD_MUTEX_INITIALIZER;

static Obj *enter(JNIEnv *e, jobject t, int k)
{
	pthread_mutex_lock(&gLock);
	int h = (*e)->GetIntField(e, t, gFid[k]);
	return h > 0 && h <= MAX_OBJ && gObj[h - 1].used ? &gObj[h - 1] : NULL;
}

static void leave(void) { pthread_mutex_unlock(&gLock); }

static void setup(JNIEnv *e, jobject t, int k, int rate)
{
	int i;
	pthread_mutex_lock(&gLock);
	for (i = 0; i < MAX_OBJ && gObj[i].used; i++)
		;
	if (i < MAX_OBJ) {
		memset(&gObj[i], 0, sizeof(Obj));
		gObj[i].used = 1;
		gObj[i].rate = rate > 0 ? rate : 8000;
		gObj[i].level = -1;
		gObj[i].last = -1;
		(*e)->SetIntField(e, t, gFid[k], i + 1);
	}
	leave();
	if (i == MAX_OBJ)
		(*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/IllegalStateException"), "too many intonation objects");
}

static void freeSong(Obj *o)
{
	for (int i = 0; i < o->nw; i++)
		free(o->w[i].text);
	free(o->w);
	free(o->ls);
	o->w = NULL; o->ls = NULL;
	o->nw = o->nl = o->wc = o->pc = o->lc = o->tc = 0;
}

static void rel(JNIEnv *e, jobject t, int k)
{
	Obj *o = enter(e, t, k);
	if (o) {
		freeSong(o);
		free(o->u);
		free(o->eur);
		o->used = 0;
		(*e)->SetIntField(e, t, gFid[k], 0);
	}
	leave();
}

static int parse(Obj *o, const char *b, int len)
{
	char *s = malloc(len + 1), *p, *nl;
	int line = 0, n, cap = 0;
	Word w;
	freeSong(o);
	memcpy(s, b, len);
	s[len] = 0;
	o->lo = 1000; o->hi = 0;
	for (p = s; p && *p; p = nl) {
		if ((nl = strchr(p, '\n')) != NULL)
			*nl++ = 0;
		p[strcspn(p, "\r")] = 0;
		if (*p == '#')
			continue;
		if (sscanf(p, "%d %d %d %n", &w.on, &w.off, &w.midi, &n) >= 3) {
			if (o->nw == cap)
				o->w = realloc(o->w, (cap = cap * 2 + 64) * sizeof(Word));
			w.line = line;
			w.text = strdup(p + n);
			o->w[o->nw++] = w;
			if (w.midi > 0) {
				if (w.midi < o->lo) o->lo = w.midi;
				if (w.midi > o->hi) o->hi = w.midi;
			}
		} else if (p[strspn(p, " \t")] == 0 && o->nw && o->w[o->nw - 1].line == line) {
			line++;
		}
	}
	free(s);
	o->nl = o->nw ? o->w[o->nw - 1].line + 1 : 0;
	o->ls = malloc((o->nl + 1) * sizeof(int));
	for (int i = o->nw - 1; i >= 0; i--)
		o->ls[o->w[i].line] = i;
	o->ls[o->nl] = o->nw;
	return o->nw > 0;
}

static char *readAll(JNIEnv *e, jstring path, int *len)
{
	const char *p;
	char *b = NULL;
	FILE *f;
	if (!path)
		return NULL;
	p = (*e)->GetStringUTFChars(e, path, NULL);
	if ((f = fopen(p, "rb")) != NULL) {
		fseek(f, 0, SEEK_END);
		*len = ftell(f);
		fseek(f, 0, SEEK_SET);
		b = malloc(*len + 1);
		*len = fread(b, 1, *len, f);
		fclose(f);
	}
	(*e)->ReleaseStringUTFChars(e, path, p);
	return b;
}

static jboolean loadFile(JNIEnv *e, jobject t, int k, jstring path)
{
	int len = 0, ok = 0;
	char *b = readAll(e, path, &len);
	Obj *o = enter(e, t, k);
	if (o && b)
		ok = parse(o, b, len);
	leave();
	free(b);
	return ok;
}

static void loadBuf(JNIEnv *e, jobject t, int k, jbyteArray a, jint n)
{
	Obj *o = enter(e, t, k);
	if (o && a) {
		jbyte *b = (*e)->GetByteArrayElements(e, a, NULL);
		jint m = (*e)->GetArrayLength(e, a);
		parse(o, (const char *)b, n < m ? n : m);
		(*e)->ReleaseByteArrayElements(e, a, b, JNI_ABORT);
	}
	leave();
}

/* ---- Java objects ---- */

static jobject mk(JNIEnv *e, const char *name)
{
	char c[128];
	snprintf(c, sizeof c, CLS "%s", name);
	jclass cl = (*e)->FindClass(e, c);
	return (*e)->NewObject(e, cl, (*e)->GetMethodID(e, cl, "<init>", "()V"));
}

static jfieldID fid(JNIEnv *e, jobject o, const char *n, const char *sig)
{
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), n, sig);
}

static void fI(JNIEnv *e, jobject o, const char *n, int v) { (*e)->SetIntField(e, o, fid(e, o, n, "I"), v); }
static void fJ(JNIEnv *e, jobject o, const char *n, long v) { (*e)->SetLongField(e, o, fid(e, o, n, "J"), v); }
static void fF(JNIEnv *e, jobject o, const char *n, float v) { (*e)->SetFloatField(e, o, fid(e, o, n, "F"), v); }

static void fS(JNIEnv *e, jobject o, const char *n, const char *v)
{
	jstring s = (*e)->NewStringUTF(e, v);
	(*e)->SetObjectField(e, o, fid(e, o, n, "Ljava/lang/String;"), s);
	(*e)->DeleteLocalRef(e, s);
}

/* EvLyricData flags: FLAG_FIRST 0, FLAG_INTER 1, FLAG_LAST 2, FLAG_LAST_PITCH 4 */
static int wordFlag(Obj *o, int i)
{
	if (i + 1 == o->nw || o->w[i + 1].line != o->w[i].line)
		return 2;
	return i == 0 || o->w[i - 1].line != o->w[i].line ? 0 : 1;
}

static jobject lyric(JNIEnv *e, Obj *o, int i)
{
	jobject d = mk(e, "EvLyricData");
	fJ(e, d, "startTime", o->w[i].on);
	fJ(e, d, "endTime", o->w[i].off);
	fS(e, d, "lyric", o->w[i].text);
	fI(e, d, "index", i);
	fI(e, d, "flag", wordFlag(o, i));
	return d;
}

/* a note's place in the song's range, 0..1 */
static float place(Obj *o, float midi)
{
	int lo = o->lo, hi = o->hi;
	if (hi < lo) {	/* no song notes: take the range of the scored pieces */
		lo = 1000; hi = 0;
		for (int i = 0; i < o->nu; i++)
			if (o->u[i].target > 0) {
				if (o->u[i].target < lo) lo = o->u[i].target;
				if (o->u[i].target > hi) hi = o->u[i].target;
			}
		if (hi < lo) { lo = 48; hi = 72; }
	}
	float p = (midi - lo + 0.5f) / (hi - lo + 1);
	return p < 0 ? 0 : p > 1 ? 1 : p;
}

/* ---- EvIntonationDataSource ---- */

#define DS(ret, m, ...) JNIEXPORT ret JNICALL PKG(EvIntonationDataSource, m)(JNIEnv *e, jobject t, ##__VA_ARGS__)

DS(void, native_1setup) { setup(e, t, 2, 0); }
DS(jint, setChannel, jint c) { return 0; }

DS(jint, setTimeLineIndex, jint ms)
{
	Obj *o = enter(e, t, 2);
	int r = 0;
	if (o) {
		for (o->tc = 0; o->tc < o->nl && o->w[o->ls[o->tc]].on < ms; o->tc++)
			;
		r = o->tc;
	}
	leave();
	return r;
}

DS(jlong, getStartTime)
{
	Obj *o = enter(e, t, 2);
	long r = o && o->nw ? o->w[0].on : 0;
	leave();
	return r;
}

DS(jlong, getNextLyricTime)
{
	Obj *o = enter(e, t, 2);
	long r = o && o->tc < o->nl ? o->w[o->ls[o->tc++]].on : -1;
	leave();
	return r;
}

DS(jint, getLineCount)
{
	Obj *o = enter(e, t, 2);
	int r = o ? o->nl : 0;
	leave();
	return r;
}

DS(jobject, getNextPitchData)
{
	Obj *o = enter(e, t, 2);
	jobject d = NULL;
	if (o) {
		while (o->pc < o->nw && o->w[o->pc].midi <= 0)
			o->pc++;
		if (o->pc < o->nw) {
			int i = o->pc++, j, flag = 4;
			for (j = i + 1; j < o->nw && o->w[j].line == o->w[i].line; j++)
				if (o->w[j].midi > 0)
					flag = wordFlag(o, i);
			d = mk(e, "EvPitchData");
			fJ(e, d, "startTime", o->w[i].on);
			fJ(e, d, "endTime", o->w[i].off);
			fF(e, d, "pitch", place(o, o->w[i].midi));
			fI(e, d, "pitchIndex", i);
			fI(e, d, "lyricDataFlag", flag);
			fI(e, d, "lyricIndex", i);
		}
	}
	leave();
	return d;
}

DS(jint, setPitchLineIndex, jint line)
{
	Obj *o = enter(e, t, 2);
	int r = o && line >= 0 && line < o->nl ? (o->pc = o->ls[line], 0) : -1;
	leave();
	return r;
}

DS(jobject, getNextLyricData)
{
	Obj *o = enter(e, t, 2);
	jobject d = o && o->wc < o->nw ? lyric(e, o, o->wc++) : NULL;
	leave();
	return d;
}

DS(jobject, getNextLineLyricData)
{
	Obj *o = enter(e, t, 2);
	jobject list = NULL;
	if (o && o->lc < o->nl) {
		jclass c = (*e)->FindClass(e, "java/util/ArrayList");
		jmethodID add = (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z");
		list = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
		for (int i = o->ls[o->lc]; i < o->ls[o->lc + 1]; i++) {
			jobject d = lyric(e, o, i);
			(*e)->CallBooleanMethod(e, list, add, d);
			(*e)->DeleteLocalRef(e, d);
		}
		o->lc++;
	}
	leave();
	return list;
}

DS(jint, setLyricLineIndex, jint line)
{
	Obj *o = enter(e, t, 2);
	int r = o && line >= 0 && line < o->nl ? (o->wc = o->ls[line], o->lc = line, 0) : -1;
	leave();
	return r;
}

/* ---- scoring: EvIntonationGrade and EvIntonationReplay ---- */

/* MIDI note of the strongest period in 16-bit little-endian PCM, 0 if unvoiced; *vol = RMS, 0..1 */
static float pitchOf(const unsigned char *pcm, int bytes, int rate, float *vol)
{
	int n = bytes / 2, lo = rate / 1000, hi = rate / 70, best = 0, i, k;
	double energy = 0, max = 0;
	float *x, *r, d = 0;
	if (hi > n / 2)
		hi = n / 2;
	x = malloc((n + 1) * sizeof(float));
	r = calloc(hi + 2, sizeof(float));
	for (i = 0; i < n; i++) {
		x[i] = (short)(pcm[2 * i] | pcm[2 * i + 1] << 8);
		energy += x[i] * x[i];
	}
	*vol = n ? sqrt(energy / n) / 32768 : 0;
	for (k = lo; *vol >= 0.01f && k <= hi; k++) {	/* normalised square difference */
		double ac = 0, m = 0;
		for (i = 0; i + k < n; i++) {
			ac += x[i] * x[i + k];
			m += x[i] * x[i] + x[i + k] * x[i + k];
		}
		r[k] = m > 0 ? 2 * ac / m : 0;
		if (r[k] > max)
			max = r[k];
	}
	if (max >= 0.6) {	/* the first peak near the highest, to keep clear of octave errors */
		for (k = lo + 1; k < hi && !best; k++)
			if (r[k] >= 0.9 * max && r[k] >= r[k - 1] && r[k] >= r[k + 1])
				best = k;
		if (!best)
			for (k = lo; k <= hi; k++)
				if (r[k] == max)
					best = k;
		if (best > lo && best < hi && r[best - 1] - 2 * r[best] + r[best + 1] != 0)
			d = (r[best - 1] - r[best + 1]) / (2 * (r[best - 1] - 2 * r[best] + r[best + 1]));
	}
	free(x);
	free(r);
	return best ? 69 + 12 * log2f((float)rate / (best + d) / 440) : 0;
}

static int noteAt(Obj *o, long t)
{
	for (int i = 0; i < o->nw; i++)
		if (o->w[i].midi > 0 && o->w[i].on <= t && t < o->w[i].off)
			return o->w[i].midi;
	return 0;
}

/* mean accuracy (0..100) of the sentence sung at time t, or of the piece u without song data */
static float sentence(Obj *o, long t, Unit *u)
{
	int l, n = 0;
	float s = 0;
	if (!o->nl)
		return u->acc * 100;
	for (l = o->nl - 1; l > 0 && o->w[o->ls[l]].on > t; l--)
		;
	long from = o->w[o->ls[l]].on, to = o->w[o->ls[l + 1] - 1].off;
	for (int i = 0; i < o->nu; i++)
		if (o->u[i].target > 0 && o->u[i].on >= from && o->u[i].on < to) {
			s += o->u[i].acc;
			n++;
		}
	return n ? 100 * s / n : 0;
}

static jobject curScore(JNIEnv *e, Obj *o, Unit *u)
{
	jobject s = mk(e, "EvCurScore");
	float total = sentence(o, u->on, u);
	fI(e, s, "nRet", 1);
	fJ(e, s, "timeOn", u->on);
	fJ(e, s, "timeOff", u->off);
	fF(e, s, "totalScore", total);
	fF(e, s, "pitchScore", u->acc * 100);
	fF(e, s, "volScore", u->vol * 400 > 100 ? 100 : u->vol * 400);
	fF(e, s, "melodyScore", total);
	(*e)->SetBooleanField(e, s, fid(e, s, "bMatch", "Z"), u->acc >= 0.5f);
	fF(e, s, "percent", u->sung > 0 ? place(o, u->sung) : -1);
	fF(e, s, "vol", u->vol);
	fI(e, s, "pitch", (int)lroundf(u->sung));
	return s;
}

static const char *comment(float score)
{
	return score < 20 ? "还要多练练哦" : score < 60 ? "继续加油" : score < 80 ? "唱得不错"
		: score < 90 ? "唱得很棒" : "完美演唱";
}

static jobject report(JNIEnv *e, Obj *o)
{
	int i, nn = 0, nv = 0, nh = 0, lo = 1000, hi = 0;
	float sa = 0, sv = 0, sh = 0;
	for (i = 0; i < o->nu; i++)
		if (o->u[i].target > 0) {
			if (o->u[i].target < lo) lo = o->u[i].target;
			if (o->u[i].target > hi) hi = o->u[i].target;
		}
	for (i = 0; i < o->nu && (o->last < 0 || o->u[i].on <= o->last); i++) {
		Unit *u = &o->u[i];
		if (u->target <= 0)
			continue;
		nn++;
		sa += u->acc;
		if (u->sung > 0) { nv++; sv += u->acc; }
		if (u->target >= hi - (hi - lo) / 3) { nh++; sh += u->acc; }
	}
	float melody = nn ? 100 * sa / nn : 0, vol = nn ? 100.0f * nv / nn : 0;
	jobject r = mk(e, "EvReport");
	fF(e, r, "totalScore", 0.8f * melody + 0.2f * vol);
	fF(e, r, "pitchScore", nv ? 100 * sv / nv : 0);
	fF(e, r, "volScore", vol);
	fF(e, r, "melodyScore", melody);
	fF(e, r, "highPitchScore", nh ? 100 * sh / nh : 0);
	fS(e, r, "comment", comment(0.8f * melody + 0.2f * vol));
	return r;
}

static void addUnit(Obj *o, Unit *u)
{
	if (o->nu == o->cap)
		o->u = realloc(o->u, (o->cap = o->cap * 2 + 256) * sizeof(Unit));
	o->u[o->nu++] = *u;
}

static jobject getCurScore(JNIEnv *e, jobject t, int k, jbyteArray a, jint len, jlong on, jlong dur)
{
	Obj *o = enter(e, t, k);
	jobject s = NULL;
	Unit u = { (int)on, (int)(on + dur), 0, 0, 0, 0 }, *f = NULL;
	if (o && a) {	/* live: estimate and score the piece */
		jint m = (*e)->GetArrayLength(e, a);
		jbyte *b = (*e)->GetByteArrayElements(e, a, NULL);
		float tol = o->level < 0 ? 2 : o->level > 2 ? 1 : 3 - o->level;
		u.sung = pitchOf((unsigned char *)b, len < m ? len : m, o->rate, &u.vol);
		(*e)->ReleaseByteArrayElements(e, a, b, JNI_ABORT);
		u.target = noteAt(o, on + dur / 2 - o->delay);
		if (u.sung > 0) {	/* the sung note in the octave nearest the target (or the song) */
			float c = u.target > 0 ? u.target : o->hi >= o->lo ? (o->lo + o->hi) / 2.0f : u.sung;
			u.sung += 12 * roundf((c - u.sung) / 12);
			if (u.target > 0 && (u.acc = 1 - fabsf(u.sung - u.target) / tol) < 0)
				u.acc = 0;
		}
		addUnit(o, &u);
		f = &o->u[o->nu - 1];
	} else if (o) {	/* replay: the stored piece at that time */
		for (int i = o->nu - 1; i >= 0 && !f; i--)
			if (o->u[i].on <= on && on < (o->u[i].off > o->u[i].on + 70 ? o->u[i].off : o->u[i].on + 70))
				f = &o->u[i];
		if (on > o->last)
			o->last = on;
	}
	if (f)
		s = curScore(e, o, f);
	leave();
	return s;
}

static jobject getReport(JNIEnv *e, jobject t, int k)
{
	Obj *o = enter(e, t, k);
	jobject r = o ? report(e, o) : NULL;
	leave();
	return r;
}

static jboolean setEur(JNIEnv *e, jobject t, int k, jstring path)
{
	int len = 0, ok = 0;
	char *b = k == 1 ? readAll(e, path, &len) : NULL, *p, *nl;
	Obj *o = enter(e, t, k);
	if (o && k == 0 && path) {	/* grade: where stop() writes the sung features */
		const char *s = (*e)->GetStringUTFChars(e, path, NULL);
		free(o->eur);
		o->eur = strdup(s);
		(*e)->ReleaseStringUTFChars(e, path, s);
		ok = 1;
	} else if (o && b) {		/* replay: read them */
		Unit u;
		b[len] = 0;
		o->nu = 0;
		for (p = b; p && *p; p = nl) {
			if ((nl = strchr(p, '\n')) != NULL)
				*nl++ = 0;
			if (sscanf(p, "%d %d %d %f %f %f", &u.on, &u.off, &u.target, &u.sung, &u.acc, &u.vol) == 6)
				addUnit(o, &u);
		}
		ok = 1;
	}
	leave();
	free(b);
	return ok;
}

static jint start(JNIEnv *e, jobject t, int k)
{
	Obj *o = enter(e, t, k);
	if (o && k == 0)
		o->nu = 0;
	if (o)
		o->last = -1;
	leave();
	return o ? 0 : -1;
}

static jint stop(JNIEnv *e, jobject t, int k)
{
	Obj *o = enter(e, t, k);
	int r = o ? 0 : -1;
	FILE *f;
	if (o && k == 0 && o->eur) {
		if ((f = fopen(o->eur, "w")) != NULL) {
			for (int i = 0; i < o->nu; i++)
				fprintf(f, "%d %d %d %.2f %.3f %.3f\n", o->u[i].on, o->u[i].off, o->u[i].target,
					o->u[i].sung, o->u[i].acc, o->u[i].vol);
			fclose(f);
		} else {
			r = -1;
		}
	}
	leave();
	return r;
}

static void setInt(JNIEnv *e, jobject t, int k, size_t field, int v)
{
	Obj *o = enter(e, t, k);
	if (o)
		*(int *)((char *)o + field) = v;
	leave();
}

#define SCORER(C, K) \
JNIEXPORT void JNICALL PKG(C, setDataFromEvInfo)(JNIEnv *e, jobject t, jint info) {} \
JNIEXPORT void JNICALL PKG(C, setLevel)(JNIEnv *e, jobject t, jint l) { setInt(e, t, K, offsetof(Obj, level), l); } \
JNIEXPORT void JNICALL PKG(C, setRecordAttr)(JNIEnv *e, jobject t, jint rate, jint delay, jfloat db) \
	{ if (rate > 0) setInt(e, t, K, offsetof(Obj, rate), rate); setInt(e, t, K, offsetof(Obj, delay), delay); } \
JNIEXPORT jboolean JNICALL PKG(C, setEurFilePath)(JNIEnv *e, jobject t, jstring p) { return setEur(e, t, K, p); } \
JNIEXPORT jint JNICALL PKG(C, start)(JNIEnv *e, jobject t, jint from) { return start(e, t, K); } \
JNIEXPORT jint JNICALL PKG(C, stop)(JNIEnv *e, jobject t) { return stop(e, t, K); } \
JNIEXPORT jfloat JNICALL PKG(C, filterPitch)(JNIEnv *e, jobject t, jfloat p) { return p; } \
JNIEXPORT jobject JNICALL PKG(C, getCurScore)(JNIEnv *e, jobject t, jbyteArray a, jint n, jlong on, jlong dur) \
	{ return getCurScore(e, t, K, a, n, on, dur); } \
JNIEXPORT jobject JNICALL PKG(C, getReport)(JNIEnv *e, jobject t) { return getReport(e, t, K); } \
JNIEXPORT jstring JNICALL PKG(C, getComment)(JNIEnv *e, jobject t, jobject r) \
	{ return r ? (*e)->NewStringUTF(e, comment((*e)->GetFloatField(e, r, fid(e, r, "totalScore", "F")))) : NULL; }

#define COMMON(C, K) \
JNIEXPORT void JNICALL PKG(C, native_1init)(JNIEnv *e, jclass c) { gFid[K] = (*e)->GetFieldID(e, c, "mNative" #C, "I"); } \
JNIEXPORT void JNICALL PKG(C, release)(JNIEnv *e, jobject t) { rel(e, t, K); } \
JNIEXPORT void JNICALL PKG(C, setDataFromBuffer)(JNIEnv *e, jobject t, jbyteArray b, jint n) { loadBuf(e, t, K, b, n); } \
JNIEXPORT jboolean JNICALL PKG(C, setDataFromFile)(JNIEnv *e, jobject t, jstring p) { return loadFile(e, t, K, p); }

COMMON(EvIntonationGrade, 0)
COMMON(EvIntonationReplay, 1)
COMMON(EvIntonationDataSource, 2)
SCORER(EvIntonationGrade, 0)
SCORER(EvIntonationReplay, 1)

JNIEXPORT void JNICALL PKG(EvIntonationGrade, native_1setup)(JNIEnv *e, jobject t, jint rate, jint bufSize) { setup(e, t, 0, rate); }
JNIEXPORT void JNICALL PKG(EvIntonationReplay, native_1setup)(JNIEnv *e, jobject t) { setup(e, t, 1, 0); }
