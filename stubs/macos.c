/*
 * A plain stand-in for macOS, not part of the library: libobjc and libdispatch's main queue, with
 * only the symbols the macOS frames bind, so their code runs on Linux (built as libobjc.so and
 * libSystem.so under target/macos-stub). objc_msgSend prints each message and returns a handle;
 * the dispatch functions run their function at once.
 */
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/syscall.h>
#include <unistd.h>

char _dispatch_main_q[128];
static char handle[16];
static char selectors[128][64];
static int selectorCount;

void *objc_getClass(const char *name) { return handle; }

const char *sel_registerName(const char *name) {
    for (int i = 0; i < selectorCount; i++)
        if (strcmp(selectors[i], name) == 0) return selectors[i];
    if (selectorCount == 128) return "?";
    strncpy(selectors[selectorCount], name, 63);
    return selectors[selectorCount++];
}

/* Integer and pointer arguments come in integer registers, doubles in vector ones. */
void *objc_msgSend(void *self, const char *sel, uintptr_t arg, uintptr_t arg2, double x, double y) {
    if (strstr(sel, "Size:")) printf("objc_msgSend %s %g %g\n", sel, x, y);
    else if (strstr(sel, "UTF8String:")) printf("objc_msgSend %s %s\n", sel, (const char *) arg);
    else printf("objc_msgSend %s %#lx\n", sel, (unsigned long) arg);
    fflush(stdout);
    return handle;
}

void dispatch_sync_f(void *queue, void *context, void (*work)(void *)) { work(context); }

void dispatch_async_f(void *queue, void *context, void (*work)(void *)) { work(context); }

int pthread_main_np(void) { return syscall(SYS_gettid) == getpid(); }
