/*
 * Stand-in for the missing native protocol library "konnectjni", the packet layer behind
 * com.quaterio.konnect.kxprotocol.impl (KConnectFactory, the request/response/signal JNI classes,
 * ReaderJNI, WriterJNI). The real wire format is not available, so this file defines its own
 * frame; the app and the stand-in head unit both speak it through KConnectManager.
 * Only the native methods that Java code calls are here: the app's, plus the few a peer needs to
 * answer it (createNewResponse/Signal, appendUShort, getShort, and headunit.Structs for struct arguments).
 *
 * Frame, all integers big-endian:
 *   u32 length        number of bytes after this field (15 + argument bytes)
 *   u8  payload type  2 request, 3 response, 4 signal
 *   s16 channel, s16 client id, s16 feature, s16 function
 *   u32 request id    a response carries its request's id
 *   u16 count         number of top-level arguments
 *   arguments         each one: u8 type code, then its value
 * Type codes and values:
 *   1 byte, 2 char (appendUByte), 9 bool (0/1): 1 byte      3 ushort, 4 short: 2 bytes
 *   5 uint, 6 int: 4 bytes
 *   10 string: u32 byte count (0xFFFFFFFF for null), then UTF-8 bytes
 *   128 struct: u8 n, n field type codes, u32 body length, body = the fields as arguments
 *   192 array of struct: u8 n, n field type codes, u16 element count, u32 body length,
 *       body = the fields of every element, in order, as arguments
 * Codes 7 float, 8 double and 11 byte array are reserved; nothing reads or writes them.
 * Reading: get* returns the argument at the cursor and throws InvalidDataException on another
 * type or short data; next steps over it; peekType is 0 when nothing is left; beginStruct and
 * beginArrayOfStruct enter at the first field, and the body lengths let endArrayOfStruct leave
 * wherever the cursor stands.
 *
 * Handles: a factory handle is its pointer. A packet handle is (generation << 32 | slot + 1) in
 * one table, so a deleted or twice-deleted handle is simply not found. A packet's reader and
 * writer handles are the packet handle. One mutex guards the table and every factory and packet;
 * it is never held while Java is called back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define JNI(cls, ret, name, ...) JNIEXPORT ret JNICALL \
	Java_com_quaterio_konnect_kxprotocol_impl_##cls##_##name(JNIEnv *env, jobject self, __VA_ARGS__)
#define HEADER 15
#define DEPTH 8

typedef struct { unsigned char *p; size_t len, cap; } bytes;

typedef struct {
	jobject bearer;
	jmethodID send, receive;
	bytes in;                 /* received bytes; the first 'used' of them are taken */
	size_t used;
	unsigned int next_id;
} factory;

typedef struct {
	int type;
	jshort hdr[4];            /* channel, client id, feature, function */
	unsigned int id;
	bytes args;
	int argc;
	size_t open[DEPTH];       /* writer: offsets of the body lengths of open containers */
	int nopen;
	size_t cur, end[DEPTH];   /* reader: cursor, ends of the entered containers */
	int depth;
} packet;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static struct { packet *p; unsigned int gen; } *slots;
static size_t nslots;

static void put(bytes *b, const void *src, size_t n) {
	if (!n) return;
	if (b->len + n > b->cap) {
		b->cap = (b->len + n) * 2 + 64;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->len, src, n);
	b->len += n;
}

static void put_be(bytes *b, unsigned long long v, int n) {
	unsigned char c[8];
	for (int i = 0; i < n; i++) c[i] = (unsigned char) (v >> (8 * (n - 1 - i)));
	put(b, c, n);
}

static unsigned long long be(const unsigned char *c, int n) {
	unsigned long long v = 0;
	for (int i = 0; i < n; i++) v = v << 8 | c[i];
	return v;
}

static void fail(JNIEnv *env, const char *msg) {
	jclass c = (*env)->FindClass(env, "com/quaterio/konnect/kxprotocol/InvalidDataException");
	if (c) (*env)->ThrowNew(env, c, msg);
}

static jlong add_packet(packet *p) {
	size_t i = 0;
	while (i < nslots && slots[i].p) i++;
	if (i == nslots) {
		slots = realloc(slots, (nslots * 2 + 16) * sizeof *slots);
		memset(slots + nslots, 0, (nslots + 16) * sizeof *slots);
		nslots = nslots * 2 + 16;
	}
	slots[i].p = p;
	return (jlong) ((unsigned long long) slots[i].gen << 32 | (i + 1));
}

static packet *find(jlong h) {
	size_t i = (size_t) (h & 0xffffffff) - 1;
	return h && i < nslots && slots[i].gen == (unsigned int) ((unsigned long long) h >> 32) ? slots[i].p : NULL;
}

/* Looks the packet up; throws if it is gone. Called with the lock held. */
static packet *get(JNIEnv *env, jlong h) {
	packet *p = find(h);
	if (!p) fail(env, "unknown or deleted packet");
	return p;
}

static packet *new_packet(int type, const jshort hdr[4], unsigned int id) {
	packet *p = calloc(1, sizeof *p);
	p->type = type;
	memcpy(p->hdr, hdr, sizeof p->hdr);
	p->id = id;
	return p;
}

static void delete_packet(jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = find(h);
	if (p) {
		size_t i = (size_t) (h & 0xffffffff) - 1;
		slots[i].p = NULL;
		slots[i].gen++;
		free(p->args.p);
		free(p);
	}
	pthread_mutex_unlock(&mu);
}

/* ---- factory ---- */

JNI(KConnectFactory, jlong, init, jobject fact, jobject bearer, jint ptype) {
	factory *f = calloc(1, sizeof *f);
	jclass c = (*env)->GetObjectClass(env, bearer);
	f->bearer = (*env)->NewGlobalRef(env, bearer);
	f->send = (*env)->GetMethodID(env, c, "send", "(I[B)V");
	f->receive = (*env)->GetMethodID(env, c, "onReceive", "(JI)V");
	f->next_id = 1;
	return (jlong) (intptr_t) f;
}

/* Every channel passes: the frame carries its channel and the callers route by feature. */
JNI(KConnectFactory, void, registerForFactory, jlong h, jint channel, jint bearer) {
}

JNI(KConnectFactory, jlong, createNewRequest, jlong h, jshort ch, jshort client, jshort feature, jshort function) {
	factory *f = (factory *) (intptr_t) h;
	jshort hdr[4] = { ch, client, feature, function };
	pthread_mutex_lock(&mu);
	jlong r = add_packet(new_packet(2, hdr, f->next_id++));
	pthread_mutex_unlock(&mu);
	return r;
}

JNI(KConnectFactory, jlong, createNewResponse, jlong h, jlong hReq) {
	jlong r = 0;
	pthread_mutex_lock(&mu);
	packet *q = get(env, hReq);
	if (q) r = add_packet(new_packet(3, q->hdr, q->id));
	pthread_mutex_unlock(&mu);
	return r;
}

/* A signal goes to every client: channel, feature and function, with client id 0. */
JNI(KConnectFactory, jlong, createNewSignal, jlong h, jshort ch, jshort feature, jshort function) {
	factory *f = (factory *) (intptr_t) h;
	jshort hdr[4] = { ch, 0, feature, function };
	pthread_mutex_lock(&mu);
	jlong r = add_packet(new_packet(4, hdr, f->next_id++));
	pthread_mutex_unlock(&mu);
	return r;
}

/* Writes the body length of the innermost open struct or array. */
static void close_one(packet *p) {
	size_t at = p->open[--p->nopen], n = p->args.len - at - 4;
	for (int i = 0; i < 4; i++) p->args.p[at + i] = (unsigned char) (n >> (8 * (3 - i)));
}

static void close_containers(packet *p) {
	while (p->nopen > 0) close_one(p);
}

JNI(KConnectFactory, void, send, jlong h, jint bearer, jlong hPkt) {
	factory *f = (factory *) (intptr_t) h;
	bytes out = { 0 };
	pthread_mutex_lock(&mu);
	packet *p = get(env, hPkt);
	if (p) {
		close_containers(p);
		put_be(&out, HEADER + p->args.len, 4);
		put_be(&out, p->type, 1);
		for (int i = 0; i < 4; i++) put_be(&out, (unsigned short) p->hdr[i], 2);
		put_be(&out, p->id, 4);
		put_be(&out, p->argc, 2);
		put(&out, p->args.p, p->args.len);
	}
	pthread_mutex_unlock(&mu);
	if (!p) return;
	jbyteArray a = (*env)->NewByteArray(env, (jsize) out.len);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize) out.len, (const jbyte *) out.p);
	free(out.p);
	(*env)->CallVoidMethod(env, f->bearer, f->send, bearer, a);
	(*env)->DeleteLocalRef(env, a);
}

/* Takes the next whole frame off the buffer as a new packet; 0 when none is complete. */
static jlong take_frame(factory *f, int *type) {
	jlong r = 0;
	while (!r && f->in.len - f->used >= 4) {
		const unsigned char *c = f->in.p + f->used;
		size_t n = (size_t) be(c, 4);
		if (f->in.len - f->used - 4 < n) break;
		if (n >= HEADER) {
			jshort hdr[4];
			for (int i = 0; i < 4; i++) hdr[i] = (jshort) be(c + 5 + 2 * i, 2);
			packet *p = new_packet(c[4], hdr, (unsigned int) be(c + 13, 4));
			p->argc = (int) be(c + 17, 2);
			put(&p->args, c + 4 + HEADER, n - HEADER);
			*type = p->type;
			r = add_packet(p);
		}
		f->used += 4 + n;
	}
	if (!r && f->used) {
		memmove(f->in.p, f->in.p + f->used, f->in.len - f->used);
		f->in.len -= f->used;
		f->used = 0;
	}
	return r;
}

JNI(KConnectFactory, void, onReceive, jlong h, jbyteArray buf) {
	factory *f = (factory *) (intptr_t) h;
	jsize n = (*env)->GetArrayLength(env, buf);
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&mu);
	put(&f->in, b, n);
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	for (;;) {
		int type = 0;
		pthread_mutex_lock(&mu);
		jlong ph = take_frame(f, &type);
		pthread_mutex_unlock(&mu);
		if (!ph) return;
		(*env)->CallVoidMethod(env, f->bearer, f->receive, ph, type);
		if ((*env)->ExceptionCheck(env)) return;
	}
}

/* ---- packets: the same calls for requests, responses and signals ---- */

static jint header(JNIEnv *env, jlong h, int i) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	jint v = p ? p->hdr[i] : 0;
	pthread_mutex_unlock(&mu);
	return v;
}

static void end_packet(JNIEnv *env, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p) close_containers(p);
	pthread_mutex_unlock(&mu);
}

#define PACKET(cls, del) \
	JNI(cls, void, del, jlong h) { delete_packet(h); } \
	JNI(cls, void, end, jlong h) { end_packet(env, h); } \
	JNI(cls, jint, getFeatureID, jlong h) { return header(env, h, 2); } \
	JNI(cls, jint, getFunctionID, jlong h) { return header(env, h, 3); } \
	JNI(cls, jlong, getReaderRef, jlong h) { return h; } \
	JNI(cls, jlong, getWriterRef, jlong h) { return h; }
PACKET(KConnectRequestJNI, deleteRequest)
PACKET(KConnectResponseJNI, deleteResponse)
PACKET(KConnectSignalJNI, deleteSignal)

/* ---- writer ---- */

static void append(JNIEnv *env, jlong h, int type, unsigned long long v, int n) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p) {
		put_be(&p->args, type, 1);
		put_be(&p->args, v, n);
		if (!p->nopen) p->argc++;
	}
	pthread_mutex_unlock(&mu);
}

JNI(WriterJNI, void, appendByte, jlong h, jbyte v) { append(env, h, 1, (unsigned char) v, 1); }
JNI(WriterJNI, void, appendUByte, jlong h, jbyte v) { append(env, h, 2, (unsigned char) v, 1); }
JNI(WriterJNI, void, appendUShort, jlong h, jshort v) { append(env, h, 3, (unsigned short) v, 2); }
JNI(WriterJNI, void, appendShort, jlong h, jshort v) { append(env, h, 4, (unsigned short) v, 2); }
JNI(WriterJNI, void, appendUInt, jlong h, jint v) { append(env, h, 5, (unsigned int) v, 4); }
JNI(WriterJNI, void, appendInt, jlong h, jint v) { append(env, h, 6, (unsigned int) v, 4); }
JNI(WriterJNI, void, appendBoolean, jlong h, jboolean v) { append(env, h, 9, v ? 1 : 0, 1); }

JNI(WriterJNI, void, appendString, jlong h, jstring s) {
	jbyteArray a = NULL;
	if (s) {
		jclass c = (*env)->FindClass(env, "java/lang/String");
		jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
		a = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
		if ((*env)->ExceptionCheck(env)) return;
	}
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	jbyte *b = a ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p) {
		put_be(&p->args, 10, 1);
		put_be(&p->args, a ? (unsigned int) n : 0xffffffffu, 4);
		put(&p->args, b, n);
		if (!p->nopen) p->argc++;
	}
	pthread_mutex_unlock(&mu);
	if (a) (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

/* Writes a container head (128 struct or 192 array) and leaves it open until its end call. */
static void begin_container(JNIEnv *env, jlong h, int type, jintArray types, jint nfields, jint nelems) {
	jint t[255];
	if (nfields < 0 || nfields > 255) { fail(env, "bad field count"); return; }
	if (nfields) (*env)->GetIntArrayRegion(env, types, 0, nfields, t);
	if ((*env)->ExceptionCheck(env)) return;
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p && p->nopen == DEPTH) fail(env, "containers nested too deep");
	else if (p) {
		put_be(&p->args, type, 1);
		put_be(&p->args, nfields, 1);
		for (int i = 0; i < nfields; i++) put_be(&p->args, t[i], 1);
		if (type == 192) put_be(&p->args, nelems, 2);
		if (!p->nopen) p->argc++;
		p->open[p->nopen++] = p->args.len;
		put_be(&p->args, 0, 4);
	}
	pthread_mutex_unlock(&mu);
}

static void end_container(JNIEnv *env, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p && !p->nopen) fail(env, "no open struct or array");
	else if (p) close_one(p);
	pthread_mutex_unlock(&mu);
}

JNI(WriterJNI, void, beginArrayOfStruct, jlong h, jintArray types, jint nfields, jint nelems) {
	begin_container(env, h, 192, types, nfields, nelems);
}
JNI(WriterJNI, void, endArrayOfStruct, jlong h) { end_container(env, h); }
/* the stand-in head unit's headunit.Structs: struct arguments, which only a peer writes */
JNIEXPORT void JNICALL Java_headunit_Structs_begin(JNIEnv *env, jclass c, jlong h, jintArray types, jint nfields) {
	begin_container(env, h, 128, types, nfields, 0);
}
JNIEXPORT void JNICALL Java_headunit_Structs_end(JNIEnv *env, jclass c, jlong h) { end_container(env, h); }

/* ---- reader ---- */

static size_t limit(packet *p) { return p->depth ? p->end[p->depth - 1] : p->args.len; }

/* Size of the argument at the cursor, or 0 if it is unknown or runs past its container. */
static size_t item_size(packet *p) {
	const unsigned char *c = p->args.p + p->cur;
	size_t room, n = 0, at;
	if (p->cur >= limit(p)) return 0;
	room = limit(p) - p->cur;
	switch (c[0]) {
	case 1: case 2: case 9: n = 2; break;
	case 3: case 4: n = 3; break;
	case 5: case 6: n = 5; break;
	case 10:
		if (room < 5) return 0;
		n = be(c + 1, 4) == 0xffffffffu ? 5 : 5 + (size_t) be(c + 1, 4);
		break;
	case 128: case 192:
		if (room < 2) return 0;
		at = 2 + c[1] + (c[0] == 192 ? 2 : 0);
		if (room < at + 4) return 0;
		n = at + 4 + (size_t) be(c + at, 4);
		break;
	}
	return n <= room ? n : 0;
}

/* Checks the argument at the cursor has the given type and is whole; throws if not. */
static packet *current(JNIEnv *env, jlong h, int type) {
	packet *p = get(env, h);
	if (!p) return NULL;
	if (p->cur >= limit(p)) { fail(env, "no more arguments"); return NULL; }
	if (p->args.p[p->cur] != type) { fail(env, "argument has another type"); return NULL; }
	if (!item_size(p)) { fail(env, "argument data is short"); return NULL; }
	return p;
}

static long long get_value(JNIEnv *env, jlong h, int type, int n) {
	long long v = 0;
	pthread_mutex_lock(&mu);
	packet *p = current(env, h, type);
	if (p) v = (long long) be(p->args.p + p->cur + 1, n);
	pthread_mutex_unlock(&mu);
	return v;
}

JNI(ReaderJNI, jbyte, getByte, jlong h) { return (jbyte) get_value(env, h, 1, 1); }
JNI(ReaderJNI, jbyte, getChar, jlong h) { return (jbyte) get_value(env, h, 2, 1); }
JNI(ReaderJNI, jshort, getUShort, jlong h) { return (jshort) get_value(env, h, 3, 2); }
JNI(ReaderJNI, jshort, getShort, jlong h) { return (jshort) get_value(env, h, 4, 2); }
JNI(ReaderJNI, jint, getUInt, jlong h) { return (jint) get_value(env, h, 5, 4); }
JNI(ReaderJNI, jint, getInt, jlong h) { return (jint) get_value(env, h, 6, 4); }
JNI(ReaderJNI, jboolean, getBool, jlong h) { return get_value(env, h, 9, 1) ? JNI_TRUE : JNI_FALSE; }

JNI(ReaderJNI, jstring, getString, jlong h) {
	jbyteArray a = NULL;
	pthread_mutex_lock(&mu);
	packet *p = current(env, h, 10);
	unsigned long long n = p ? be(p->args.p + p->cur + 1, 4) : 0xffffffffu;
	if (n != 0xffffffffu) {
		a = (*env)->NewByteArray(env, (jsize) n);
		(*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) p->args.p + p->cur + 5);
	}
	pthread_mutex_unlock(&mu);
	if (!a) return NULL;
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, c, m, a, (*env)->NewStringUTF(env, "UTF-8"));
}

JNI(ReaderJNI, void, begin, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p) p->cur = 0, p->depth = 0;
	pthread_mutex_unlock(&mu);
}

/* The type code at the cursor, 0 when the current container or the packet has no more. */
JNI(ReaderJNI, jint, peekType, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	jint t = p && p->cur < limit(p) ? p->args.p[p->cur] : 0;
	pthread_mutex_unlock(&mu);
	return t;
}

/* Steps over the argument at the cursor (a whole struct or array if it is one). */
JNI(ReaderJNI, void, next, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p && p->cur < limit(p)) {
		size_t n = item_size(p);
		if (n) p->cur += n;
		else fail(env, "argument data is short");
	}
	pthread_mutex_unlock(&mu);
}

JNI(ReaderJNI, jboolean, end, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	jboolean done = p && p->depth == 0 && p->cur >= p->args.len;
	pthread_mutex_unlock(&mu);
	return done;
}

/* Enters the struct or array at the cursor: the cursor goes to its first field. */
static int enter(JNIEnv *env, jlong h, int type, jint *types, int *nelems) {
	int n = -1;
	pthread_mutex_lock(&mu);
	packet *p = current(env, h, type);
	if (p && p->depth == DEPTH) fail(env, "containers nested too deep");
	else if (p) {
		const unsigned char *c = p->args.p + p->cur;
		size_t body = 2 + c[1] + (type == 192 ? 2 : 0) + 4;
		n = c[1];
		for (int i = 0; i < n; i++) types[i] = c[2 + i];
		if (type == 192) *nelems = (int) be(c + 2 + n, 2);
		p->end[p->depth++] = p->cur + item_size(p);
		p->cur += body;
	}
	pthread_mutex_unlock(&mu);
	return n;
}

static jintArray int_array(JNIEnv *env, const jint *v, int n) {
	jintArray a = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, a, 0, n, v);
	return a;
}

JNI(ReaderJNI, jintArray, beginStruct, jlong h) {
	jint types[255];
	int n = enter(env, h, 128, types, NULL);
	return n < 0 ? NULL : int_array(env, types, n);
}

JNI(ReaderJNI, jobject, beginArrayOfStruct, jlong h) {
	jint types[255];
	int nelems = 0, n = enter(env, h, 192, types, &nelems);
	if (n < 0) return NULL;
	jclass c = (*env)->FindClass(env, "com/quaterio/konnect/kxprotocol/ArrayOfStructParams");
	jmethodID make = (*env)->GetMethodID(env, c, "<init>", "()V");
	jmethodID types_set = (*env)->GetMethodID(env, c, "setKxTypes", "([I)V");
	jmethodID elems_set = (*env)->GetMethodID(env, c, "setNumOfElements", "(I)V");
	jmethodID fields_set = (*env)->GetMethodID(env, c, "setNumOfFields", "(I)V");
	jintArray kx = int_array(env, types, n);
	jobject o = (*env)->NewObject(env, c, make);
	(*env)->CallVoidMethod(env, o, types_set, kx);
	if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, o, elems_set, nelems);
	if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, o, fields_set, n);
	return o;
}

/* Leaves the innermost struct or array, wherever the cursor stands in it. */
JNI(ReaderJNI, void, endArrayOfStruct, jlong h) {
	pthread_mutex_lock(&mu);
	packet *p = get(env, h);
	if (p && !p->depth) fail(env, "not inside an array of struct");
	else if (p) p->cur = p->end[--p->depth];
	pthread_mutex_unlock(&mu);
}
