/*
 * Stand-in for the native hygrothermal kernel library "wufi1d", which can't be had.
 *
 * It implements only the JNI entry points of ext.libWUFI1DKernel that the program's Core reaches,
 * and computes isothermal moisture transport by vapour diffusion on the grid it is given:
 * planar finite volumes, implicit (backward Euler) in time, moisture storage w(phi) linearised per
 * iteration, tridiagonal (Thomas) solve, repeated until max |d phi| < 1e-6 or 50 iterations.
 * Heat transport is not computed: the temperatures are those the caller puts into te.
 * The surface nodes take the ambient relative humidity given by wufiTransBound.
 *
 * Return codes: 0 ok, -1 unknown context, -2 unknown material, -3 unknown function number,
 * -6 size mismatch.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define OK 0
#define E_CONTEXT (-1)
#define E_MATERIAL (-2)
#define E_FUNCTION (-3)
#define E_SIZE (-6)

#define MAX_CONTEXTS 256
#define MAX_MATERIALS 64
#define NFUN 7          /* function numbers 1..7 */
#define F_STORAGE 1     /* w(phi) [kg/m3] */
#define F_MU 6          /* vapour diffusion resistance factor mu(phi) */
#define MAX_ITER 50
#define TOLERANCE 1e-6

typedef struct { int n; double *x, *y; } Table;

typedef struct {
    int defined;
    double rho, por, cap;
    int nofi;
    Table fun[NFUN + 1];
} Material;

typedef struct {
    int n;                  /* cells; nodes 0..n */
    double *x;              /* n+1 node positions [m] */
    int *ks;                /* n+1 material numbers, 1-based */
    double defdx;
    int param[11];
    double surface[16];     /* surface condition as passed; surface[0] = pressure */
    int have_bound;         /* wufiTransBound was called */
    double fiw, fie, tew, tee, press;
    Material mat[MAX_MATERIALS + 1];
} Context;

static Context *contexts[MAX_CONTEXTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Must be called with the lock held. */
static Context *ctx_get(int id)
{
    return (id >= 0 && id < MAX_CONTEXTS) ? contexts[id] : NULL;
}

static void table_free(Table *t)
{
    free(t->x);
    free(t->y);
    t->x = t->y = NULL;
    t->n = 0;
}

static void ctx_free(Context *c)
{
    for (int m = 0; m <= MAX_MATERIALS; m++)
        for (int f = 0; f <= NFUN; f++)
            table_free(&c->mat[m].fun[f]);
    free(c->x);
    free(c->ks);
    free(c);
}

/*
 * Copies n elements of size es between the Java side, given as (object, byte offset, direct flag),
 * and buf: into buf when out == 0, from buf when out != 0. Nothing is touched when n == 0.
 * Each copy holds the array only for the memcpy, so no lock is held while the JVM is blocked.
 */
static int xfer(JNIEnv *env, jobject obj, jint off, jboolean direct, void *buf, size_t es, int n, int out)
{
    if (n == 0) return OK;
    if (obj == NULL || off < 0 || n < 0) return E_SIZE;
    size_t bytes = es * (size_t) n;
    if (direct) {
        char *base = (*env)->GetDirectBufferAddress(env, obj);
        jlong cap = (*env)->GetDirectBufferCapacity(env, obj);
        if (base == NULL || cap < 0 || (jlong) (off + bytes) > cap * (jlong) es) return E_SIZE;
        if (out) memcpy(base + off, buf, bytes); else memcpy(buf, base + off, bytes);
        return OK;
    }
    jsize len = (*env)->GetArrayLength(env, (jarray) obj);
    if ((size_t) off + bytes > es * (size_t) len) return E_SIZE;
    char *p = (*env)->GetPrimitiveArrayCritical(env, (jarray) obj, NULL);
    if (p == NULL) return E_SIZE;
    if (out) memcpy(p + off, buf, bytes); else memcpy(buf, p + off, bytes);
    (*env)->ReleasePrimitiveArrayCritical(env, (jarray) obj, p, out ? 0 : JNI_ABORT);
    return OK;
}

/* Linear interpolation in t at x, held constant outside the table; *slope gets dy/dx there. */
static double table_eval(const Table *t, double x, double dflt, double *slope)
{
    double s = 0.0, y;
    if (t->n == 0) y = dflt;
    else if (x <= t->x[0]) y = t->y[0];
    else if (x >= t->x[t->n - 1]) y = t->y[t->n - 1];
    else {
        int k = 0;
        while (k < t->n - 2 && x >= t->x[k + 1]) k++;
        double dx = t->x[k + 1] - t->x[k];
        s = dx > 0 ? (t->y[k + 1] - t->y[k]) / dx : 0.0;
        y = t->y[k] + s * (x - t->x[k]);
    }
    if (slope) *slope = s;
    return y;
}

/* Saturation vapour pressure [Pa] at T [deg C]. */
static double psat(double t)
{
    return t >= 0 ? 611.0 * exp(17.08 * t / (234.18 + t)) : 611.0 * exp(22.44 * t / (272.44 + t));
}

/* Vapour permeability of still air [kg/(m s Pa)] at T [deg C] and pressure p [Pa]. */
static double delta_air(double t, double p)
{
    return 2.0e-7 * pow(t + 273.15, 0.81) / p;
}

JNIEXPORT void JNICALL Java_ext_libWUFI1DKernel_setNumThreads(JNIEnv *env, jclass cls, jint n)
{
    (void) env; (void) cls; (void) n;   /* one thread; kept for the binding */
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiCreateContext(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    Context *c = calloc(1, sizeof(Context));
    if (c == NULL) return E_CONTEXT;
    int id = E_CONTEXT;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CONTEXTS; i++)
        if (contexts[i] == NULL) { contexts[i] = c; id = i; break; }
    pthread_mutex_unlock(&lock);
    if (id < 0) free(c);
    return id;
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiDeleteContext(JNIEnv *env, jclass cls, jint id)
{
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c) contexts[id] = NULL;
    pthread_mutex_unlock(&lock);
    if (c == NULL) return E_CONTEXT;
    ctx_free(c);
    return OK;
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSetGrid1(JNIEnv *env, jclass cls, jint id, jint n,
        jobject x_obj, jint x_off, jboolean x_dir, jdouble defdx, jobject ks_obj, jint ks_off, jboolean ks_dir)
{
    (void) cls;
    if (n < 1) return E_SIZE;
    double *x = malloc(sizeof(double) * (n + 1));
    int *ks = malloc(sizeof(int) * (n + 1));
    int rc = (x && ks) ? OK : E_SIZE;
    if (rc == OK) rc = xfer(env, x_obj, x_off, x_dir, x, sizeof(double), n + 1, 0);
    if (rc == OK) rc = xfer(env, ks_obj, ks_off, ks_dir, ks, sizeof(int), n + 1, 0);
    for (int i = 0; rc == OK && i <= n; i++) {
        if (ks[i] < 1 || ks[i] > MAX_MATERIALS) rc = E_MATERIAL;
        else if (i > 0 && !(x[i] > x[i - 1])) rc = E_SIZE;
    }
    if (rc == OK) {
        pthread_mutex_lock(&lock);
        Context *c = ctx_get(id);
        if (c == NULL) rc = E_CONTEXT;
        else {
            free(c->x); free(c->ks);
            c->x = x; c->ks = ks; c->n = n; c->defdx = defdx;
            x = NULL; ks = NULL;
        }
        pthread_mutex_unlock(&lock);
    }
    free(x); free(ks);
    return rc;
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSetParameter(JNIEnv *env, jclass cls, jint id,
        jint p0, jint p1, jint p2, jint p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jint p10)
{
    (void) env; (void) cls;
    int p[11] = { p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10 };
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c) memcpy(c->param, p, sizeof p);
    pthread_mutex_unlock(&lock);
    return c ? OK : E_CONTEXT;
}

/* press, then per side: alfa, sd, rabs, remis, rain, alfa radiative, use T^4 (west, then east). */
JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSetSurfaceCondition(JNIEnv *env, jclass cls, jint id,
        jdouble press, jdouble alfaw, jdouble sdw, jdouble rabsw, jdouble remisw, jdouble rainw, jdouble radw, jint t4w,
        jdouble alfae, jdouble sde, jdouble rabse, jdouble remise, jdouble raine, jdouble rade, jint t4e)
{
    (void) env; (void) cls;
    double s[16] = { press, alfaw, sdw, rabsw, remisw, rainw, radw, t4w,
                     alfae, sde, rabse, remise, raine, rade, t4e, 0 };
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c) memcpy(c->surface, s, sizeof s);
    pthread_mutex_unlock(&lock);
    return c ? OK : E_CONTEXT;
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSetMaterial(JNIEnv *env, jclass cls, jint id, jint m,
        jdouble rho, jdouble por, jdouble cap, jint nofi)
{
    (void) env; (void) cls;
    int rc = OK;
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c == NULL) rc = E_CONTEXT;
    else if (m < 1 || m > MAX_MATERIALS) rc = E_MATERIAL;
    else {
        Material *mt = &c->mat[m];
        mt->defined = 1; mt->rho = rho; mt->por = por; mt->cap = cap; mt->nofi = nofi;
    }
    pthread_mutex_unlock(&lock);
    return rc;
}

/* (context, material, function number, mode, count, x, y): table f of material m, count pairs. */
JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSetMaterialFunction1(JNIEnv *env, jclass cls, jint id,
        jint m, jint f, jint mode, jint count,
        jobject x_obj, jint x_off, jboolean x_dir, jobject y_obj, jint y_off, jboolean y_dir)
{
    (void) cls; (void) mode;
    if (count < 0) return E_SIZE;
    Table t = { count, NULL, NULL };
    int rc = OK;
    if (count > 0) {    /* an empty table (count 0, offset -8) is not read */
        t.x = malloc(sizeof(double) * count);
        t.y = malloc(sizeof(double) * count);
        if (!t.x || !t.y) rc = E_SIZE;
        if (rc == OK) rc = xfer(env, x_obj, x_off, x_dir, t.x, sizeof(double), count, 0);
        if (rc == OK) rc = xfer(env, y_obj, y_off, y_dir, t.y, sizeof(double), count, 0);
    }
    if (rc == OK) {
        pthread_mutex_lock(&lock);
        Context *c = ctx_get(id);
        if (c == NULL) rc = E_CONTEXT;
        else if (m < 1 || m > MAX_MATERIALS || !c->mat[m].defined) rc = E_MATERIAL;
        else if (f < 1 || f > NFUN) rc = E_FUNCTION;
        else {
            table_free(&c->mat[m].fun[f]);
            c->mat[m].fun[f] = t;
            t.x = t.y = NULL;
        }
        pthread_mutex_unlock(&lock);
    }
    free(t.x); free(t.y);
    return rc;
}

/* alfa, sd, te, fi, radiation (2), rain per side (west, then east), then pressure. */
JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiTransBound(JNIEnv *env, jclass cls, jint id,
        jdouble alfaw, jdouble sdw, jdouble tew, jdouble fiw, jdouble radsw, jdouble radlw, jdouble rainw,
        jdouble alfae, jdouble sde, jdouble tee, jdouble fie, jdouble radse, jdouble radle, jdouble raine,
        jdouble press)
{
    (void) env; (void) cls; (void) alfaw; (void) sdw; (void) radsw; (void) radlw; (void) rainw;
    (void) alfae; (void) sde; (void) radse; (void) radle; (void) raine;
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c) {
        c->have_bound = 1;
        c->tew = tew; c->fiw = fiw; c->tee = tee; c->fie = fie; c->press = press;
    }
    pthread_mutex_unlock(&lock);
    return c ? OK : E_CONTEXT;
}

/*
 * One implicit time step of dt seconds. fi holds the state (in/out); te is read; w, it, resfi,
 * reste and flag are written.
 */
static int step(Context *c, double dt, int nn, const double *te, double *fi, double *w,
                int *iters, double *res, int *flag)
{
    int n = c->n;
    for (int i = 0; i <= n; i++)
        if (!c->mat[c->ks[i]].defined) return E_MATERIAL;

    double p = c->press > 0 ? c->press : (c->surface[0] > 0 ? c->surface[0] : 101325.0);
    if (c->have_bound) { fi[0] = c->fiw; fi[n] = c->fie; }

    double *wold = malloc(sizeof(double) * nn * 7);
    if (wold == NULL) return E_SIZE;
    double *a = wold + nn, *b = a + nn, *cc = b + nn, *d = cc + nn, *k = d + nn, *mu = k + nn;
    for (int i = 0; i <= n; i++)
        wold[i] = table_eval(&c->mat[c->ks[i]].fun[F_STORAGE], fi[i], 0.0, NULL);

    int it = 0;
    double maxd = 0.0;
    while (dt > 0 && it < MAX_ITER) {
        it++;
        for (int i = 0; i <= n; i++)
            mu[i] = table_eval(&c->mat[c->ks[i]].fun[F_MU], fi[i], 1.0, NULL);
        for (int i = 0; i < n; i++) {   /* conductance between nodes i and i+1 */
            double t = 0.5 * (te[i] + te[i + 1]);
            k[i] = delta_air(t, p) / (0.5 * (mu[i] + mu[i + 1])) * psat(t) / (c->x[i + 1] - c->x[i]);
        }
        a[0] = 0; b[0] = 1; cc[0] = 0; d[0] = fi[0];    /* surfaces: ambient RH */
        a[n] = 0; b[n] = 1; cc[n] = 0; d[n] = fi[n];
        for (int i = 1; i < n; i++) {
            double s, wi = table_eval(&c->mat[c->ks[i]].fun[F_STORAGE], fi[i], 0.0, &s);
            double v = 0.5 * (c->x[i + 1] - c->x[i - 1]) / dt;
            a[i] = -k[i - 1];
            cc[i] = -k[i];
            b[i] = v * s + k[i - 1] + k[i];
            d[i] = v * (s * fi[i] - wi + wold[i]);
        }
        for (int i = 1; i <= n; i++) {  /* Thomas: forward elimination */
            double q = a[i] / b[i - 1];
            b[i] -= q * cc[i - 1];
            d[i] -= q * d[i - 1];
        }
        maxd = 0.0;
        double next = d[n] / b[n];
        for (int i = n; i >= 0; i--) {  /* back substitution */
            double phi = i == n ? next : (d[i] - cc[i] * next) / b[i];
            double dp = fabs(phi - fi[i]);
            if (dp > maxd) maxd = dp;
            fi[i] = next = phi;
        }
        if (maxd < TOLERANCE) break;
    }
    for (int i = 0; i <= n; i++)
        w[i] = table_eval(&c->mat[c->ks[i]].fun[F_STORAGE], fi[i], 0.0, NULL);
    for (int i = n + 1; i < nn; i++) w[i] = 0.0;
    *iters = it;
    *res = maxd;
    *flag = maxd < TOLERANCE ? 0 : 1;
    free(wold);
    return OK;
}

JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiStep1(JNIEnv *env, jclass cls, jint id, jdouble dt, jint nn,
        jobject te_o, jint te_off, jboolean te_d, jobject fi_o, jint fi_off, jboolean fi_d,
        jobject w_o, jint w_off, jboolean w_d, jobject it_o, jint it_off, jboolean it_d,
        jobject rf_o, jint rf_off, jboolean rf_d, jobject rt_o, jint rt_off, jboolean rt_d,
        jobject fl_o, jint fl_off, jboolean fl_d)
{
    (void) cls;
    if (nn < 2) return E_SIZE;
    double *te = malloc(sizeof(double) * nn * 3), *fi = te + nn, *w = fi + nn;
    if (te == NULL) return E_SIZE;
    int rc = xfer(env, te_o, te_off, te_d, te, sizeof(double), nn, 0);
    if (rc == OK) rc = xfer(env, fi_o, fi_off, fi_d, fi, sizeof(double), nn, 0);
    int it = 0, flag = 1;
    double resfi = 0.0, reste = 0.0;
    if (rc == OK) {
        pthread_mutex_lock(&lock);
        Context *c = ctx_get(id);
        if (c == NULL) rc = E_CONTEXT;
        else if (c->x == NULL || nn != c->n + 1) rc = E_SIZE;
        else rc = step(c, dt, nn, te, fi, w, &it, &resfi, &flag);
        pthread_mutex_unlock(&lock);
    }
    if (rc == OK) rc = xfer(env, fi_o, fi_off, fi_d, fi, sizeof(double), nn, 1);
    if (rc == OK) rc = xfer(env, w_o, w_off, w_d, w, sizeof(double), nn, 1);
    if (rc == OK) rc = xfer(env, it_o, it_off, it_d, &it, sizeof(int), 1, 1);
    if (rc == OK) rc = xfer(env, rf_o, rf_off, rf_d, &resfi, sizeof(double), 1, 1);
    if (rc == OK) rc = xfer(env, rt_o, rt_off, rt_d, &reste, sizeof(double), 1, 1);
    if (rc == OK) rc = xfer(env, fl_o, fl_off, fl_d, &flag, sizeof(int), 1, 1);
    free(te);
    return rc;
}

/* Storage function of material m at phi and its slope. */
JNIEXPORT jint JNICALL Java_ext_libWUFI1DKernel_wufiSoriso1(JNIEnv *env, jclass cls, jint id, jint m, jdouble phi,
        jobject w_o, jint w_off, jboolean w_d, jobject s_o, jint s_off, jboolean s_d)
{
    (void) cls;
    double w = 0.0, s = 0.0;
    int rc = OK;
    pthread_mutex_lock(&lock);
    Context *c = ctx_get(id);
    if (c == NULL) rc = E_CONTEXT;
    else if (m < 1 || m > MAX_MATERIALS || !c->mat[m].defined) rc = E_MATERIAL;
    else w = table_eval(&c->mat[m].fun[F_STORAGE], phi, 0.0, &s);
    pthread_mutex_unlock(&lock);
    if (rc == OK) rc = xfer(env, w_o, w_off, w_d, &w, sizeof(double), 1, 1);
    if (rc == OK) rc = xfer(env, s_o, s_off, s_d, &s, sizeof(double), 1, 1);
    return rc;
}
