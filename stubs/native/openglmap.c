/*
 * Stand-in for libopenglmap, the map's native renderer, behind it.seat.android.opengl.map.jni.OpenGlMap
 * and OpenGlMapFactory. It draws nothing. It keeps each map's size and camera (moved by setCameraPosition,
 * animated linearly, and by one-finger drags), converts between screen pixels and map metres (spherical
 * Mercator, seen from above, at the scale that CameraUpdateFactory assumes), and makes the up-calls that
 * the Java side waits for: didFirstUpdate, the point-of-view changes, taps and the interaction events.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <time.h>

#define PKG "it/seat/android/opengl/map/"
#define EARTH_CIRCUMFERENCE 40075016.68557849
#define MAX_TOUCHES 10

typedef struct { double e, n, zoom, tilt, bearing; } Camera;
typedef struct { int id; float x, y; } Touch;

typedef struct Map {
    int id;
    jobject ref;
    int width, height;
    Camera cam, from, to;
    int moving, moveBegun, moveTag;
    double moveStart, moveDuration;
    int mapType, traffic, firstUpdateSent, dirty;
    Touch touches[MAX_TOUCHES];
    int touchCount, dragged;
    float downX, downY;
    struct Map *next;
} Map;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Map *maps;
static float density = 1;

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static Map *find(int id) {
    Map *m = maps;
    while (m && m->id != id) m = m->next;
    return m;
}

static Map *of(JNIEnv *env, jobject self) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "id", "I");
    return find((*env)->GetIntField(env, self, f));
}

static double metres_per_pixel(const Map *m) {
    return EARTH_CIRCUMFERENCE / (512.0 * pow(2.0, m->cam.zoom) * density);
}

/* The view turns the map by the bearing about the camera target; the projection scales metres to -1..1. */
static void matrices(const Map *m, double *view, double *proj) {
    double b = m->cam.bearing * M_PI / 180, c = cos(b), s = sin(b), mpp = metres_per_pixel(m);
    for (int i = 0; i < 16; i++) view[i] = proj[i] = 0;
    view[0] = c; view[1] = s; view[4] = -s; view[5] = c; view[10] = view[15] = 1;
    view[12] = -(c * m->cam.e - s * m->cam.n);
    view[13] = -(s * m->cam.e + c * m->cam.n);
    proj[0] = 2 / (m->width * mpp);
    proj[5] = 2 / (m->height * mpp);
    proj[10] = proj[15] = 1;
}

/* Map metres under a pixel; y counts from the bottom. */
static void screen_to_map(const Map *m, double x, double y, double *e, double *n) {
    double b = m->cam.bearing * M_PI / 180, c = cos(b), s = sin(b), mpp = metres_per_pixel(m);
    double dx = (x + 0.5 - m->width / 2.0) * mpp, dy = (y + 0.5 - m->height / 2.0) * mpp;
    *e = m->cam.e + c * dx + s * dy;
    *n = m->cam.n - s * dx + c * dy;
}

static jobject new_utm(JNIEnv *env, double e, double n) {
    jclass cls = (*env)->FindClass(env, PKG "model/Utm");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DD)V"), e, n);
}

static jdoubleArray doubles(JNIEnv *env, const double *values) {
    jdoubleArray a = (*env)->NewDoubleArray(env, 16);
    (*env)->SetDoubleArrayRegion(env, a, 0, 16, values);
    return a;
}

/* Up-calls to the map's WorldDelegateDispatcher. */
static jobject dispatcher(JNIEnv *env, jobject map) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "getWorldDelegateDispatcher",
                                        "()L" PKG "jni/WorldDelegateDispatcher;");
    return (*env)->CallObjectMethod(env, map, get);
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

static void pov(JNIEnv *env, jobject map, const char *name, const double *view, const double *proj, int tag) {
    if ((*env)->ExceptionCheck(env)) return;
    jobject d = dispatcher(env, map);
    jdoubleArray v = doubles(env, view), p = doubles(env, proj);
    if (tag == -2) (*env)->CallVoidMethod(env, d, method(env, d, name, "([D[D)V"), v, p);
    else (*env)->CallVoidMethod(env, d, method(env, d, name, "([D[DI)V"), v, p, tag);
}

static void event(JNIEnv *env, jobject map, const char *name) {
    if ((*env)->ExceptionCheck(env)) return;
    jobject d = dispatcher(env, map);
    (*env)->CallVoidMethod(env, d, method(env, d, name, "()V"));
}

static void touch_count(JNIEnv *env, jobject map, int previous, int current) {
    if ((*env)->ExceptionCheck(env)) return;
    jobject d = dispatcher(env, map);
    (*env)->CallVoidMethod(env, d, method(env, d, "didChangeTouchCount", "(II)V"), previous, current);
}

static void tap(JNIEnv *env, jobject map, double e, double n, int touchCount) {
    if ((*env)->ExceptionCheck(env)) return;
    jobject d = dispatcher(env, map);
    (*env)->CallBooleanMethod(env, d, method(env, d, "shouldTap", "(L" PKG "model/Utm;II)Z"),
                              new_utm(env, e, n), touchCount, 1);
}

/* --- OpenGlMapFactory --- */

JNIEXPORT void JNICALL Java_it_seat_android_opengl_map_jni_OpenGlMapFactory_init(JNIEnv *env, jclass cls,
        jstring filesPath, jstring cachePath, jfloat pixelDensity) {
    density = pixelDensity;
}

JNIEXPORT void JNICALL Java_it_seat_android_opengl_map_jni_OpenGlMapFactory_createOpenGlMap(JNIEnv *env, jclass cls,
        jint id, jobject map) {
    Map *m = calloc(1, sizeof(Map));
    m->id = id;
    m->ref = (*env)->NewGlobalRef(env, map);
    /* Rome, as the Java CameraPosition.Builder's default, seen from above */
    m->cam.e = 12.5 / 180 * EARTH_CIRCUMFERENCE / 2;
    m->cam.n = log(tan(M_PI / 4 + 41.9 * M_PI / 360)) / M_PI * EARTH_CIRCUMFERENCE / 2;
    m->cam.zoom = 16;
    m->mapType = 1;
    pthread_mutex_lock(&lock);
    m->next = maps;
    maps = m;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_it_seat_android_opengl_map_jni_OpenGlMapFactory_removeOpenGlMap(JNIEnv *env, jclass cls,
        jint id, jobject map) {
    pthread_mutex_lock(&lock);
    for (Map **p = &maps; *p; p = &(*p)->next) {
        if ((*p)->id == id) {
            Map *m = *p;
            *p = m->next;
            (*env)->DeleteGlobalRef(env, m->ref);
            free(m);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* --- OpenGlMap --- */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_it_seat_android_opengl_map_jni_OpenGlMap_##name

NATIVE(void, init)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    of(env, self)->dirty = 1;
    pthread_mutex_unlock(&lock);
}

NATIVE(void, draw)(JNIEnv *env, jobject self) {
}

NATIVE(void, resize)(JNIEnv *env, jobject self, jint width, jint height) {
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    m->width = width;
    m->height = height;
    m->dirty = 1;
    pthread_mutex_unlock(&lock);
}

/* Sends the first update once the map has a size, and steps a camera move. True when a redraw is due. */
NATIVE(jboolean, update)(JNIEnv *env, jobject self) {
    double view[16], proj[16];
    int first = 0, begin = 0, change = 0, end = 0, tag = -1;
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    if (m->width <= 0 || m->height <= 0) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    first = !m->firstUpdateSent;
    m->firstUpdateSent = 1;
    if (m->moving) {
        double t = m->moveDuration > 0 ? (now_ms() - m->moveStart) / m->moveDuration : 1;
        if (t >= 1) {
            t = 1;
            m->moving = 0;
            end = 1;
            tag = m->moveTag;
        }
        m->cam.e = m->from.e + (m->to.e - m->from.e) * t;
        m->cam.n = m->from.n + (m->to.n - m->from.n) * t;
        m->cam.zoom = m->from.zoom + (m->to.zoom - m->from.zoom) * t;
        m->cam.tilt = m->from.tilt + (m->to.tilt - m->from.tilt) * t;
        m->cam.bearing = m->from.bearing + (m->to.bearing - m->from.bearing) * t;
        begin = !m->moveBegun;
        m->moveBegun = 1;
        change = 1;
    }
    jboolean redraw = m->dirty || m->moving || change;
    m->dirty = 0;
    matrices(m, view, proj);
    pthread_mutex_unlock(&lock);

    if (first) pov(env, self, "didFirstUpdate", view, proj, -2);
    if (begin) pov(env, self, "willBeginPovChange", view, proj, -2);
    if (change) pov(env, self, "didChangePov", view, proj, -2);
    if (end) pov(env, self, "didEndPovChange", view, proj, tag);
    return redraw;
}

NATIVE(jobject, getCameraPosition)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Camera c = of(env, self)->cam;
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->FindClass(env, PKG "model/CameraPosition");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(L" PKG "model/Utm;FFF)V");
    return (*env)->NewObject(env, cls, init, new_utm(env, c.e, c.n), (jfloat) c.zoom, (jfloat) c.tilt, (jfloat) c.bearing);
}

/* Called as (position, tag of the Java callback or -1, duration in ms); a duration up to 0 jumps at the next update. */
NATIVE(void, setCameraPosition)(JNIEnv *env, jobject self, jobject position, jint tag, jint duration) {
    jclass cls = (*env)->GetObjectClass(env, position);
    jobject target = (*env)->GetObjectField(env, position, (*env)->GetFieldID(env, cls, "target", "L" PKG "model/Utm;"));
    jclass utm = (*env)->GetObjectClass(env, target);
    Camera to;
    to.e = (*env)->GetDoubleField(env, target, (*env)->GetFieldID(env, utm, "easting", "D"));
    to.n = (*env)->GetDoubleField(env, target, (*env)->GetFieldID(env, utm, "northing", "D"));
    to.zoom = (*env)->GetFloatField(env, position, (*env)->GetFieldID(env, cls, "zoom", "F"));
    to.tilt = (*env)->GetFloatField(env, position, (*env)->GetFieldID(env, cls, "tilt", "F"));
    to.bearing = (*env)->GetFloatField(env, position, (*env)->GetFieldID(env, cls, "bearing", "F"));
    to.zoom = to.zoom < 0 ? 0 : to.zoom > 18 ? 18 : to.zoom;

    double view[16], proj[16];
    int interrupted = -1;
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    if (m->moving && m->moveTag != -1) interrupted = m->moveTag;
    m->from = m->cam;
    m->to = to;
    m->moving = 1;
    m->moveBegun = 0;
    m->moveTag = tag;
    m->moveStart = now_ms();
    m->moveDuration = duration;
    matrices(m, view, proj);
    pthread_mutex_unlock(&lock);
    /* a move cut short by a new one ends where it is */
    if (interrupted != -1) pov(env, self, "didEndPovChange", view, proj, interrupted);
}

NATIVE(jint, getMapType)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jint type = of(env, self)->mapType;
    pthread_mutex_unlock(&lock);
    return type;
}

NATIVE(void, setMapType)(JNIEnv *env, jobject self, jint type) {
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    m->mapType = type;
    m->dirty = 1;
    pthread_mutex_unlock(&lock);
}

NATIVE(jboolean, isTrafficEnabled)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jboolean on = of(env, self)->traffic;
    pthread_mutex_unlock(&lock);
    return on;
}

NATIVE(void, setTrafficEnabled)(JNIEnv *env, jobject self, jboolean on) {
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    m->traffic = on;
    m->dirty = 1;
    pthread_mutex_unlock(&lock);
}

/* What is drawn changes: nothing to keep here but the need to redraw. */
static void redraw(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    of(env, self)->dirty = 1;
    pthread_mutex_unlock(&lock);
}

NATIVE(void, setGpsMarker)(JNIEnv *env, jobject self, jobject center, jdouble accuracy, jfloat bearing, jint mode) {
    redraw(env, self);
}

NATIVE(void, removeGpsMarker)(JNIEnv *env, jobject self) {
    redraw(env, self);
}

NATIVE(void, addRoute)(JNIEnv *env, jobject self, jint id, jobjectArray points, jintArray turns) {
    redraw(env, self);
}

NATIVE(void, removeRoute)(JNIEnv *env, jobject self, jint id) {
    redraw(env, self);
}

NATIVE(void, addPolygon)(JNIEnv *env, jobject self, jint id, jobjectArray points) {
    redraw(env, self);
}

NATIVE(void, removePolygon)(JNIEnv *env, jobject self, jint id) {
    redraw(env, self);
}

NATIVE(void, toggleDrawBit)(JNIEnv *env, jobject self, jstring key, jboolean on) {
    redraw(env, self);
}

NATIVE(void, setScreenCenterPivot)(JNIEnv *env, jobject self, jboolean on) {
}

/* The box that holds the four screen corners. */
NATIVE(jobject, getVisibleRegion)(JNIEnv *env, jobject self) {
    double minE = INFINITY, minN = INFINITY, maxE = -INFINITY, maxN = -INFINITY, e, n;
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    for (int i = 0; i < 4; i++) {
        screen_to_map(m, (i & 1) ? m->width - 0.5 : -0.5, (i & 2) ? m->height - 0.5 : -0.5, &e, &n);
        minE = fmin(minE, e); maxE = fmax(maxE, e);
        minN = fmin(minN, n); maxN = fmax(maxN, n);
    }
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->FindClass(env, PKG "model/UtmBounds");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(L" PKG "model/Utm;L" PKG "model/Utm;)V");
    return (*env)->NewObject(env, cls, init, new_utm(env, maxE, maxN), new_utm(env, minE, minN));
}

NATIVE(jobject, getCameraMatrices)(JNIEnv *env, jobject self) {
    double view[16], proj[16];
    pthread_mutex_lock(&lock);
    matrices(of(env, self), view, proj);
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->FindClass(env, PKG "jni/CameraMatrices");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([D[D)V"),
                             doubles(env, view), doubles(env, proj));
}

NATIVE(jobject, getUtmFromScreenPosition)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    double e, n;
    pthread_mutex_lock(&lock);
    screen_to_map(of(env, self), x, y, &e, &n);
    pthread_mutex_unlock(&lock);
    return new_utm(env, e, n);
}

/*
 * Called as (pointer id, x, y from the bottom, type 1 down / 2 move / 3 up). The first finger drags the map;
 * a finger lifted without dragging taps.
 */
NATIVE(void, sendTouchEvent)(JNIEnv *env, jobject self, jint pointer, jfloat x, jfloat y, jint type) {
    double view[16], proj[16], e = 0, n = 0;
    int previous, current, begin = 0, drag = 0, dragEnd = 0, tapped = 0;
    pthread_mutex_lock(&lock);
    Map *m = of(env, self);
    int i = 0;
    while (i < m->touchCount && m->touches[i].id != pointer) i++;
    previous = m->touchCount;
    if (type == 1 && i == m->touchCount && i < MAX_TOUCHES) {
        m->touches[m->touchCount++] = (Touch) {pointer, x, y};
        if (previous == 0) {
            m->dragged = 0;
            m->downX = x;
            m->downY = y;
        }
    } else if (type == 2 && i == 0 && m->touchCount > 0) {
        double mpp = metres_per_pixel(m), b = m->cam.bearing * M_PI / 180;
        double dx = (x - m->touches[0].x) * mpp, dy = (y - m->touches[0].y) * mpp;
        if (!m->dragged && fabs(x - m->downX) + fabs(y - m->downY) >= 8 * density) {
            m->dragged = begin = 1;
        }
        if (m->dragged) {
            m->cam.e -= cos(b) * dx + sin(b) * dy;
            m->cam.n -= -sin(b) * dx + cos(b) * dy;
            m->moving = 0;
            m->dirty = drag = 1;
            m->touches[0].x = x;
            m->touches[0].y = y;
        }
    } else if (type == 3 && i < m->touchCount) {
        if (!m->dragged && previous == 1) {
            tapped = 1;
            screen_to_map(m, x, y, &e, &n);
        }
        dragEnd = m->dragged && previous == 1;
        m->touches[i] = m->touches[--m->touchCount];
    }
    current = m->touchCount;
    matrices(m, view, proj);
    pthread_mutex_unlock(&lock);

    if (previous == 0 && current > 0) event(env, self, "didBeginInteracting");
    if (previous != current) touch_count(env, self, previous, current);
    if (begin) pov(env, self, "willBeginPovChange", view, proj, -2);
    if (drag) pov(env, self, "didChangePov", view, proj, -2);
    if (dragEnd) pov(env, self, "didEndPovChange", view, proj, -1);
    if (tapped) tap(env, self, e, n, previous);
    if (previous > 0 && current == 0) event(env, self, "didEndInteracting");
}
