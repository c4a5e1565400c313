/*
 * Stand-in for the native control library flexihub_java (libflexihub_java.so) and for what
 * stands behind it: the FlexiHub daemon and the cloud service with its accounts and the other
 * computers, none of which can be had here. It is a small JNI library that keeps their state in
 * memory and answers the calls that the app makes, computed from their arguments and that
 * state, with the events that the app reads: a JSON array handed to the registered EventHandler
 * through flexihub_javaJNI.SwigDirector_EventHandler_OnDllEventCallback on the calling thread.
 * The daemon's entry points (libflexihubd.so, flexihubd.c) call the fh_daemon_* functions.
 *
 * Accounts and peers are read at each login or invitation from the file that FLEXIHUB_ACCOUNTS
 * names, else stubs/accounts.txt (its format is described there). Stopping the daemon forgets
 * its session: the login, the local node and its USB devices.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define EVENT_LOGIN_REQUIRED "login_required"
#define EVENT_STATUS_CHANGED "status_changed"
#define EVENT_COMPUTER_CHANGED "computer_changed"
#define EVENT_COMMAND_RESULT "command_result"
#define EVENT_CONNECTION_STATUS "connection_status"
#define EVENT_MISC_INFO "misc_info"
#define CMD_LOGIN "login"
#define CMD_LOGIN_BY_TOKEN "login_by_token"
#define CMD_LOGOUT "logout"
#define CMD_ADD_INVITE "add_invite"
#define CMD_DEL_INVITE "del_invite"
#define CMD_DISCONNECT_DEVICE "disconnect_device"
#define SERVER_VERSION "5.0-stand-in"

#define STRING_CONSTANTS(X) \
    X(DLL_1EVENT_1LOGIN_1REQUIRED, EVENT_LOGIN_REQUIRED) \
    X(DLL_1EVENT_1STATUS_1CHANGED, EVENT_STATUS_CHANGED) \
    X(DLL_1EVENT_1LICENSE_1CHANGED, "license_changed") \
    X(DLL_1EVENT_1COMPUTER_1CHANGED, EVENT_COMPUTER_CHANGED) \
    X(DLL_1EVENT_1COMMAND_1RESULT, EVENT_COMMAND_RESULT) \
    X(DLL_1EVENT_1CONNECTION_1STATUS, EVENT_CONNECTION_STATUS) \
    X(DLL_1EVENT_1MISC_1INFO, EVENT_MISC_INFO) \
    X(DLL_1EVENT_1TIME_1LIMIT, "time_limit") \
    X(DLL_1EVENT_1BANNER, "banner") \
    X(DLL_1EVENT_1CHAT_1MESSAGE, "chat_message") \
    X(DLL_1EVENT_1CHAT_1STATUS, "chat_status") \
    X(DLL_1EVENT_1MULTICONN_1BWLIST, "multiconn_bwlist") \
    X(DLL_1EVENT_1TEAM_1INFO, "team_info") \
    X(DLL_1CMD_1CONNECT_1DEVICE, "connect_device") \
    X(DLL_1CMD_1DISCONNECT_1DEVICE, CMD_DISCONNECT_DEVICE) \
    X(DLL_1CMD_1CHANGE_1CONN_1PARAMS, "change_conn_params") \
    X(DLL_1CMD_1FORGET_1CONNECTION, "forget_connection") \
    X(DLL_1CMD_1ADD_1INVITE, CMD_ADD_INVITE) \
    X(DLL_1CMD_1DEL_1INVITE, CMD_DEL_INVITE) \
    X(DLL_1CMD_1ACCEPT_1INVITE, "accept_invite") \
    X(DLL_1CMD_1SEND_1EMAIL, "send_email") \
    X(DLL_1CMD_1SET_1DEV_1DESCRIPTION, "set_dev_description") \
    X(DLL_1CMD_1LOCK_1DEVICE, "lock_device") \
    X(DLL_1CMD_1SET_1DISCONNECT_1TIMEOUT, "set_disconnect_timeout") \
    X(DLL_1CMD_1SET_1COMPORT_1NAME, "set_comport_name") \
    X(DLL_1CMD_1SET_1COMPUTER_1NAME, "set_computer_name") \
    X(DLL_1CMD_1LOGOUT, CMD_LOGOUT) \
    X(DLL_1CMD_1LOGIN, CMD_LOGIN) \
    X(DLL_1CMD_1LOGIN_1BY_1TOKEN, CMD_LOGIN_BY_TOKEN) \
    X(DLL_1CMD_1RESET_1ALL, "reset_all") \
    X(DLL_1CMD_1RESET_1ALL_1BY_1TOKEN, "reset_all_by_token") \
    X(DLL_1CMD_1SET_1PROXY_1SETTINGS, "set_proxy_settings") \
    X(FHLIB_1NF_1LOCAL, "local") \
    X(FHLIB_1NF_1REMOTE, "remote") \
    X(FHLIB_1NF_1OTHER, "other") \
    X(FHLIB_1NF_1MY, "my") \
    X(FHLIB_1NF_1ALL, "all") \
    X(FHLIB_1NFM_1ONLINE, "online") \
    X(FHLIB_1NFM_1OFFLINE, "offline") \
    X(DLL_1CMD_1VERSION_1INFO, "version_info") \
    X(DLL_1CMD_1CHAT_1OPEN_1NODE, "chat_open_node") \
    X(DLL_1CMD_1CHAT_1MESSAGE, "chat_message") \
    X(DLL_1CMD_1DISCONNECT_1ALL, "disconnect_all") \
    X(DLL_1CMD_1DEVICE_1STATUS, "device_status") \
    X(DLL_1CMD_1GET_1ALL_1SETTINGS, "get_all_settings") \
    X(DLL_1CMD_1SET_1ALL_1SETTINGS, "set_all_settings")

#define MAX_ACCOUNTS 32
#define MAX_TOKENS 4
#define MAX_PEERS 16
#define MAX_DEVICES 8
#define MAX_INVITES 8
#define TEXT 128

typedef struct {
    char email[TEXT], password[TEXT], code[TEXT];
    char tokens[MAX_TOKENS][TEXT];
    int token_count;
} account_t;

typedef struct {
    char account[TEXT], name[TEXT], link[TEXT], client[TEXT];
} peer_t;

typedef struct {
    char id[TEXT], email[TEXT];
} invite_t;

typedef struct {
    char id[TEXT], name[TEXT], description[TEXT];
    int usb_class, sub_class, protocol, vendor, product, revision;
    invite_t invites[MAX_INVITES];
    int invite_count;
    char conn_id[TEXT], conn_status[TEXT];  /* conn_id is empty while no peer is connected */
    peer_t peer;
    struct timespec conn_start;
} device_t;

static account_t accounts[MAX_ACCOUNTS];
static int account_count;
static peer_t peers[MAX_PEERS];
static int peer_count;

static struct {
    int daemon_running;
    char node_id[TEXT], node_name[TEXT];
    char email[TEXT];  /* the logged-in account, empty while logged out */
    device_t devices[MAX_DEVICES];
    int device_count;
} st;

static int next_id;  /* commands, invitations and connections */

static jclass jni_class;
static jobject handler;
static jmethodID director;
static char control_object, handler_object;  /* their addresses stand for the native objects */

/* ---- text ---- */

typedef struct {
    char *s;
    size_t n, cap;
} buf_t;

static void put(buf_t *b, const char *fmt, ...)
{
    for (;;) {
        va_list ap;
        va_start(ap, fmt);
        int k = vsnprintf(b->s ? b->s + b->n : NULL, b->cap - b->n, fmt, ap);
        va_end(ap);
        if ((size_t)k < b->cap - b->n) {
            b->n += k;
            return;
        }
        b->cap = (b->cap + k + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
}

static void put_str(buf_t *b, const char *v)
{
    put(b, "\"");
    for (; *v; v++) {
        if (*v == '"' || *v == '\\')
            put(b, "\\%c", *v);
        else if ((unsigned char)*v < 0x20)
            put(b, "\\u%04x", *v);
        else
            put(b, "%c", *v);
    }
    put(b, "\"");
}

static void copy(char *to, const char *from)
{
    snprintf(to, TEXT, "%s", from ? from : "");
}

static void jcopy(JNIEnv *env, jstring from, char *to)
{
    const char *chars = from ? (*env)->GetStringUTFChars(env, from, NULL) : NULL;
    copy(to, chars);
    if (chars)
        (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* ---- events ---- */

/* Hands one event (a JSON object in b) to the handler as a one-element array. */
static void emit(JNIEnv *env, buf_t *b)
{
    if (handler && !(*env)->ExceptionCheck(env)) {
        size_t len = strlen("[]") + b->n + 1;
        char *json = malloc(len);
        snprintf(json, len, "[%s]", b->s);
        jstring text = (*env)->NewStringUTF(env, json);
        (*env)->CallStaticVoidMethod(env, jni_class, director, handler, text);
        (*env)->DeleteLocalRef(env, text);
        free(json);
    }
    free(b->s);
}

static void send_status(JNIEnv *env)
{
    buf_t b = {0};
    put(&b, "{\"event\":\"" EVENT_STATUS_CHANGED "\",\"status\":{\"usb_driver\":\"driver_ok\","
            "\"serial_driver\":\"driver_ok\",\"pipe\":\"%s\",\"server\":\"connected\"}}",
        st.daemon_running ? "connected" : "disconnected");
    emit(env, &b);
}

static void send_login_required(JNIEnv *env)
{
    buf_t b = {0};
    put(&b, "{\"event\":\"" EVENT_LOGIN_REQUIRED "\"}");
    emit(env, &b);
}

static void send_result(JNIEnv *env, const char *command, const char *error, const char *comp_id)
{
    buf_t b = {0};
    put(&b, "{\"event\":\"" EVENT_COMMAND_RESULT "\",\"status\":\"finished\",\"result\":{\"error\":");
    put_str(&b, error);
    put(&b, "},\"parameters\":{\"command\":\"%s\"", command);
    if (comp_id) {
        put(&b, ",\"id_comp\":");
        put_str(&b, comp_id);
    }
    put(&b, "}}");
    emit(env, &b);
}

static void put_computer(buf_t *b, const char *id, const char *name, int local)
{
    put(b, "{\"event\":\"" EVENT_COMPUTER_CHANGED "\",\"comp_info\":{\"id_comp\":");
    put_str(b, id);
    put(b, ",\"comp_name\":");
    put_str(b, name);
    put(b, ",\"email\":");
    put_str(b, st.email);
    put(b, ",\"status\":\"online\",\"local\":%s,\"external_ip\":\"confirmed\",\"devices\":[",
        local ? "true" : "false");
}

static void peer_id(const peer_t *p, char *id)
{
    snprintf(id, TEXT, "comp-%s", p->name);
}

/* computer_changed of the local node with its devices, their invitations and connections */
static void send_local_node(JNIEnv *env)
{
    buf_t b = {0};
    put_computer(&b, st.node_id, st.node_name, 1);
    for (int i = 0; i < st.device_count; i++) {
        device_t *d = &st.devices[i];
        put(&b, "%s{\"kind\":\"usbdevice\",\"id_device\":", i ? "," : "");
        put_str(&b, d->id);
        put(&b, ",\"name\":");
        put_str(&b, d->name);
        put(&b, ",\"description\":");
        put_str(&b, d->description);
        put(&b, ",\"usb_info\":{\"class\":%d,\"sub_class\":%d,\"protocol\":%d,\"id_vendor\":%d,"
                "\"id_product\":%d,\"id_revision\":%d},\"invites\":[",
            d->usb_class, d->sub_class, d->protocol, d->vendor, d->product, d->revision);
        for (int j = 0; j < d->invite_count; j++) {
            put(&b, "%s{\"id_invite\":", j ? "," : "");
            put_str(&b, d->invites[j].id);
            put(&b, ",\"email\":");
            put_str(&b, d->invites[j].email);
            put(&b, ",\"status\":\"created\"}");
        }
        put(&b, "]");
        if (d->conn_id[0]) {
            char client_id[TEXT];
            peer_id(&d->peer, client_id);
            put(&b, ",\"connect_info\":{\"status\":");
            put_str(&b, d->conn_status);
            put(&b, ",\"id_connection\":");
            put_str(&b, d->conn_id);
            put(&b, ",\"id_comp_client\":");
            put_str(&b, client_id);
            put(&b, ",\"email_client\":");
            put_str(&b, d->peer.client);
            put(&b, ",\"link\":");
            put_str(&b, d->peer.link);
            put(&b, "}");
        }
        put(&b, "}");
    }
    put(&b, "]}}");
    emit(env, &b);
}

/* The peer's traffic grows with the time that it has been connected. */
static void send_connection(JNIEnv *env, device_t *d, const char *status)
{
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    double seconds = (now.tv_sec - d->conn_start.tv_sec) + (now.tv_nsec - d->conn_start.tv_nsec) / 1e9;
    buf_t b = {0};
    put(&b, "{\"event\":\"" EVENT_CONNECTION_STATUS "\",\"id_connection\":");
    put_str(&b, d->conn_id);
    put(&b, ",\"id_comp\":");
    put_str(&b, st.node_id);
    put(&b, ",\"id_device\":");
    put_str(&b, d->id);
    put(&b, ",\"status\":");
    put_str(&b, status);
    put(&b, ",\"stats\":{\"kbytes_in\":%.2f,\"kbytes_out\":%.2f}}", 0.5 + 16 * seconds, 1.5 + 64 * seconds);
    emit(env, &b);
}

/* ---- accounts ---- */

static void load_accounts(void)
{
    const char *path = getenv("FLEXIHUB_ACCOUNTS");
    FILE *f = fopen(path && *path ? path : "stubs/accounts.txt", "r");
    account_count = peer_count = 0;
    if (!f)
        return;
    char line[1024];
    while (fgets(line, sizeof line, f)) {
        char *save, *kind = strtok_r(line, " \t\r\n", &save);
        if (!kind || kind[0] == '#')
            continue;
        char *field[8] = {0};
        int n = 0;
        while (n < 8 && (field[n] = strtok_r(NULL, " \t\r\n", &save)))
            n++;
        if (!strcmp(kind, "account") && n >= 2 && account_count < MAX_ACCOUNTS) {
            account_t *a = &accounts[account_count++];
            memset(a, 0, sizeof *a);
            copy(a->email, field[0]);
            copy(a->password, field[1]);
            for (int i = 2; i < n; i++) {
                if (!strncmp(field[i], "code=", 5))
                    copy(a->code, field[i] + 5);
                else if (!strncmp(field[i], "token=", 6) && a->token_count < MAX_TOKENS)
                    copy(a->tokens[a->token_count++], field[i] + 6);
            }
        } else if (!strcmp(kind, "peer") && n >= 3 && peer_count < MAX_PEERS) {
            peer_t *p = &peers[peer_count++];
            copy(p->account, field[0]);
            copy(p->name, field[1]);
            copy(p->link, field[2]);
            copy(p->client, field[3]);
        }
    }
    fclose(f);
}

static account_t *find_account(const char *email, const char *token)
{
    for (int i = 0; i < account_count; i++) {
        if (email && !strcmp(accounts[i].email, email))
            return &accounts[i];
        for (int j = 0; token && j < accounts[i].token_count; j++)
            if (!strcmp(accounts[i].tokens[j], token))
                return &accounts[i];
    }
    return NULL;
}

static peer_t *find_peer(void)
{
    for (int i = 0; i < peer_count; i++)
        if (!strcmp(peers[i].account, st.email))
            return &peers[i];
    return NULL;
}

/* ---- session ---- */

static device_t *find_device(const char *node, const char *id)
{
    for (int i = 0; node && st.email[0] && !strcmp(node, st.node_id) && i < st.device_count; i++)
        if (!strcmp(st.devices[i].id, id))
            return &st.devices[i];
    return NULL;
}

/* The account's peer connects to each device that it is not connected to yet. */
static void connect_peer(JNIEnv *env)
{
    peer_t *p = st.email[0] ? find_peer() : NULL;
    for (int i = 0; p && i < st.device_count; i++) {
        device_t *d = &st.devices[i];
        if (d->conn_id[0])
            continue;
        snprintf(d->conn_id, TEXT, "conn-%d", ++next_id);
        d->peer = *p;
        clock_gettime(CLOCK_MONOTONIC, &d->conn_start);
        copy(d->conn_status, "connecting");
        send_connection(env, d, "connecting");
        send_local_node(env);
        copy(d->conn_status, "done");
        send_connection(env, d, "done");
        send_local_node(env);
    }
}

static void end_connection(JNIEnv *env, device_t *d)
{
    send_connection(env, d, "aborted");
    d->conn_id[0] = 0;
}

/* Returns how many connections it ended. */
static int end_all_connections(JNIEnv *env)
{
    int ended = 0;
    for (int i = 0; i < st.device_count; i++) {
        if (st.devices[i].conn_id[0]) {
            end_connection(env, &st.devices[i]);
            ended++;
        }
    }
    return ended;
}

static const char *check_code(const account_t *a, const char *code)
{
    if (!a->code[0])
        return "OK";
    if (!code[0])
        return "emvc_required";
    return strcmp(a->code, code) ? "emvc_incorrect" : "OK";
}

static jint finish_login(JNIEnv *env, const char *command, const account_t *a, const char *error)
{
    jint id = ++next_id;
    int ok = !strcmp(error, "OK");
    if (ok)
        copy(st.email, a->email);
    send_result(env, command, error, NULL);
    if (!ok)
        return id;

    buf_t b = {0};
    put(&b, "{\"event\":\"" EVENT_MISC_INFO "\",\"email\":");
    put_str(&b, st.email);
    put(&b, ",\"server_version\":\"" SERVER_VERSION "\"}");
    emit(env, &b);
    for (int i = 0; i < peer_count; i++) {
        if (strcmp(peers[i].account, st.email))
            continue;
        char id_comp[TEXT];
        peer_id(&peers[i], id_comp);
        buf_t peer = {0};
        put_computer(&peer, id_comp, peers[i].name, 0);
        put(&peer, "]}}");
        emit(env, &peer);
    }
    send_local_node(env);
    connect_peer(env);
    return id;
}

/* ---- the daemon's side, called by libflexihubd.so ---- */

void fh_daemon_start(JNIEnv *env)
{
    st.daemon_running = 1;
    send_status(env);
    if (!st.email[0])
        send_login_required(env);
}

void fh_daemon_stop(JNIEnv *env)
{
    memset(&st, 0, sizeof st);
    send_status(env);
}

void fh_daemon_system_hid(const char *hid)
{
    size_t len = strlen(hid);
    copy(st.node_id, hid);
    snprintf(st.node_name, TEXT, "Android-%s", hid + (len > 4 ? len - 4 : 0));
}

void fh_daemon_usb_device(JNIEnv *env, int bus_number, const char *bus_id, int vendor, int product,
                          int revision, int usb_class, int sub_class, int protocol,
                          const char *vendor_name, const char *product_name)
{
    int i = 0;
    while (i < st.device_count && strcmp(st.devices[i].id, bus_id))
        i++;
    if (bus_number == -1) {
        if (i == st.device_count)
            return;
        if (st.devices[i].conn_id[0])
            end_connection(env, &st.devices[i]);
        st.devices[i] = st.devices[--st.device_count];
    } else {
        if (i == MAX_DEVICES)
            return;
        if (i == st.device_count)
            st.device_count++;
        device_t *d = &st.devices[i];
        memset(d, 0, sizeof *d);
        copy(d->id, bus_id);
        copy(d->name, product_name);
        copy(d->description, vendor_name);
        d->usb_class = usb_class;
        d->sub_class = sub_class;
        d->protocol = protocol;
        d->vendor = vendor;
        d->product = product;
        d->revision = revision;
    }
    if (st.email[0]) {
        send_local_node(env);
        connect_peer(env);
    }
}

/* ---- flexihub_javaJNI natives ---- */

/* JNI names: the class flexihub_javaJNI, each '_' of a Java name written "_1" */
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_us_velvivan_flexihub_flexihub_1javaJNI_##name

#define STRING_GETTER(name, value) \
    NATIVE(jstring, name##_1get)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, value); }
STRING_CONSTANTS(STRING_GETTER)

NATIVE(jint, FH_1TRUE_1get)(JNIEnv *env, jclass cls) { return 1; }
NATIVE(jint, FH_1FALSE_1get)(JNIEnv *env, jclass cls) { return 0; }
NATIVE(void, swig_1module_1init)(JNIEnv *env, jclass cls) {}
NATIVE(jlong, new_1EventHandler)(JNIEnv *env, jclass cls) { return (jlong)(size_t)&handler_object; }
NATIVE(void, delete_1EventHandler)(JNIEnv *env, jclass cls, jlong ptr) {}
NATIVE(void, EventHandler_1director_1connect)(JNIEnv *env, jclass cls, jobject obj, jlong ptr, jboolean own,
                                              jboolean weak) {}
NATIVE(jlong, Control_1instance)(JNIEnv *env, jclass cls) { return (jlong)(size_t)&control_object; }

/* Registering a handler tells it the state of the drivers, the pipe and the server at once. */
NATIVE(void, Control_1SetEventHandler)(JNIEnv *env, jclass cls, jlong control, jobject control_obj,
                                    jlong ptr, jobject event_handler)
{
    if (handler)
        (*env)->DeleteGlobalRef(env, handler);
    if (!jni_class)
        jni_class = (*env)->NewGlobalRef(env, cls);
    director = (*env)->GetStaticMethodID(env, cls, "SwigDirector_EventHandler_OnDllEventCallback",
                                         "(Lus/velvivan/flexihub/EventHandler;Ljava/lang/String;)V");
    handler = event_handler ? (*env)->NewGlobalRef(env, event_handler) : NULL;
    send_status(env);
    if (st.daemon_running && !st.email[0])
        send_login_required(env);
}

NATIVE(jint, FH_1LoginComputerByPasswdAsyncV5)(JNIEnv *env, jclass cls, jstring computer_id, jstring lang,
                                            jstring password, jstring login_token, jstring device_info,
                                            jint async)
{
    char email[TEXT], pass[TEXT], code[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, computer_id, email);
    jcopy(env, password, pass);
    jcopy(env, device_info, code);
    load_accounts();
    account_t *a = find_account(email, NULL);
    const char *error = !a ? "NOT_REGISTERED" : strcmp(a->password, pass) ? "WRONG_PASSWORD" : check_code(a, code);
    return finish_login(env, CMD_LOGIN, a, error);
}

NATIVE(jint, FH_1LoginComputerByTokenAsyncV5)(JNIEnv *env, jclass cls, jstring computer_id, jstring lang,
                                           jstring login_token, jstring device_info, jint async)
{
    char token[TEXT], code[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, computer_id, token);
    jcopy(env, device_info, code);
    load_accounts();
    account_t *a = find_account(NULL, token);
    return finish_login(env, CMD_LOGIN_BY_TOKEN, a, !a ? "KEY_UNKNOWN" : check_code(a, code));
}

/* The session ends (login_required) before the command finishes; then the node registers with
 * the server again. */
NATIVE(jint, FH_1LogoutComputerLangAsync)(JNIEnv *env, jclass cls, jstring computer_id, jstring lang, jint async)
{
    char node[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, computer_id, node);
    if (!st.email[0] || strcmp(node, st.node_id)) {
        send_result(env, CMD_LOGOUT, "computer_not_found", node);
        return ++next_id;
    }
    end_all_connections(env);
    st.email[0] = 0;
    send_login_required(env);
    send_result(env, CMD_LOGOUT, "OK", node);
    send_status(env);
    return ++next_id;
}

NATIVE(jint, FH_1MakeInviteLangAsync)(JNIEnv *env, jclass cls, jstring node, jstring device, jstring comment,
                                   jstring lang, jint async)
{
    char node_id[TEXT], device_id[TEXT], email[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, node, node_id);
    jcopy(env, device, device_id);
    jcopy(env, comment, email);
    load_accounts();
    device_t *d = find_device(node_id, device_id);
    int known = 0;
    for (int i = 0; d && i < d->invite_count; i++)
        known |= !strcmp(d->invites[i].email, email);
    const char *error = !d ? "device_not_found" : !find_account(email, NULL) ? "user_not_found"
        : known ? "already_exists" : d->invite_count == MAX_INVITES ? "max_limit" : "OK";
    if (!strcmp(error, "OK")) {
        invite_t *invite = &d->invites[d->invite_count++];
        snprintf(invite->id, TEXT, "inv-%d", ++next_id);
        copy(invite->email, email);
    }
    send_result(env, CMD_ADD_INVITE, error, NULL);
    if (!strcmp(error, "OK"))
        send_local_node(env);
    return ++next_id;
}

NATIVE(jint, FH_1DeleteInviteLangAsync)(JNIEnv *env, jclass cls, jstring invite_id, jstring lang, jint async)
{
    char id[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, invite_id, id);
    for (int i = 0; i < st.device_count; i++) {
        device_t *d = &st.devices[i];
        for (int j = 0; j < d->invite_count; j++) {
            if (strcmp(d->invites[j].id, id))
                continue;
            d->invites[j] = d->invites[--d->invite_count];
            send_result(env, CMD_DEL_INVITE, "OK", NULL);
            send_local_node(env);
            return ++next_id;
        }
    }
    send_result(env, CMD_DEL_INVITE, "invite_not_found", NULL);
    return ++next_id;
}

NATIVE(jint, FH_1DisconnectDeviceLangAsync)(JNIEnv *env, jclass cls, jstring node, jstring device, jstring lang,
                                         jint async)
{
    char node_id[TEXT], device_id[TEXT];
    if (!st.daemon_running)
        return 0;
    jcopy(env, node, node_id);
    jcopy(env, device, device_id);
    device_t *d = find_device(node_id, device_id);
    if (!d || !d->conn_id[0]) {
        send_result(env, CMD_DISCONNECT_DEVICE, "not_connected", NULL);
        return ++next_id;
    }
    send_result(env, CMD_DISCONNECT_DEVICE, "OK", NULL);
    end_connection(env, d);
    send_local_node(env);
    return ++next_id;
}

NATIVE(jint, FH_1DisconnectAll)(JNIEnv *env, jclass cls)
{
    int ended = end_all_connections(env);
    if (ended)
        send_local_node(env);
    return ended;
}
