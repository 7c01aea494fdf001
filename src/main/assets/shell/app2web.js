(function () {
  'use strict';
  var sync = window.OpenAllyApp2WebSync;
  var port = window.__oa2wPort;
  if (!sync || (window.OpenAllyApp2Web && window.OpenAllyApp2Web.installed)) {
    return;
  }
  var token = null;
  var gen = null;
  var helloDone = false;
  var seq = 0;
  var calls = {};
  var subs = {};
  var listeners = {};
  var waiting = [];
  var api = { installed: true, host: null };

  function post(msg) {
    msg.v = 1;
    if (port) {
      port.postMessage(JSON.stringify(msg));
    } else {
      sync.post(JSON.stringify(msg));
    }
  }

  function hello() {
    helloDone = false;
    post({ hello: 1 });
  }

  function sendCall(msg) {
    if (!helloDone) {
      waiting.push(msg);
      return;
    }
    if (token !== null) {
      msg.t = token;
    }
    msg.g = gen;
    post(msg);
  }

  function emit(name, data) {
    var list = listeners[name] || [];
    var handled = false;
    for (var i = 0; i < list.length; i++) {
      if (list[i](data) === true) {
        handled = true;
      }
    }
    return handled;
  }

  window.__oa2wSettle = function (json) {
    var m;
    try {
      m = typeof json === 'string' ? JSON.parse(json) : json;
    } catch (e) {
      return;
    }
    if (!m || m.v !== 1) {
      return;
    }
    if (m.hello === 1) {
      token = m.token || null;
      gen = m.g;
      api.host = m.host;
      helloDone = true;
      var queued = waiting;
      waiting = [];
      for (var i = 0; i < queued.length; i++) {
        sendCall(queued[i]);
      }
      emit('ready', m.host);
      return;
    }
    if (typeof m.id === 'string') {
      var call = calls[m.id];
      if (!call) {
        return;
      }
      delete calls[m.id];
      if (m.ok) {
        call.resolve(m.d);
      } else {
        var err = new Error(m.e && m.e.message);
        err.code = m.e && m.e.code;
        err.detail = m.e && m.e.detail;
        call.reject(err);
      }
      return;
    }
    if (typeof m.ev !== 'string') {
      return;
    }
    if (m.ev === 'bridge.reset') {
      subs = {};
      emit('bridge.reset', m.d);
      hello();
      return;
    }
    if (m.ev === 'navigation.back') {
      var handled = emit('navigation.back', m.d);
      api.call('navigation.backHandled', { token: m.d.token, handled: handled });
      return;
    }
    if (m.sub && subs[m.sub]) {
      subs[m.sub](m.d);
    }
  };

  api.call = function (method, args) {
    return new Promise(function (resolve, reject) {
      var id = 'c' + (++seq);
      calls[id] = { resolve: resolve, reject: reject };
      sendCall({ id: id, m: method, a: args || {} });
    });
  };

  api.callSync = function (method) {
    var value = sync.getSync(method);
    return value == null ? null : JSON.parse(value);
  };

  api.subscribe = function (stream, args, onEvent) {
    var a = {};
    for (var k in (args || {})) {
      a[k] = args[k];
    }
    a.stream = stream;
    return api.call('bridge.subscribe', a).then(function (d) {
      subs[d.sub] = onEvent;
      return function () {
        delete subs[d.sub];
        return api.call('bridge.unsubscribe', { sub: d.sub });
      };
    });
  };

  api.on = function (name, cb) {
    (listeners[name] = listeners[name] || []).push(cb);
  };

  if (port) {
    port.onmessage = function (event) {
      window.__oa2wSettle(event.data);
    };
  }
  window.OpenAllyApp2Web = api;
  hello();
})();
