/* Fixed-layout pages: fits the page into the frame, reports its size and turns pages on swipes. */
var epub3Scale = 1;

function epub3ContentSize() {
    var w = 0, h = 0, meta = document.querySelector('meta[name=viewport]');
    if (meta) {
        var c = meta.getAttribute('content') || '', mw = /width\s*=\s*([\d.]+)/.exec(c), mh = /height\s*=\s*([\d.]+)/.exec(c);
        if (mw && mh) { w = parseFloat(mw[1]); h = parseFloat(mh[1]); }
    }
    var svg = document.querySelector('svg');
    if ((!w || !h) && svg && svg.viewBox && svg.viewBox.baseVal && svg.viewBox.baseVal.width) {
        w = svg.viewBox.baseVal.width;
        h = svg.viewBox.baseVal.height;
    }
    if (!w || !h) {
        w = document.documentElement.scrollWidth;
        h = document.documentElement.scrollHeight;
    }
    return { w: w, h: h };
}

function epub3Fit(width, height, zoom) {
    var s = epub3ContentSize(), dpr = window.devicePixelRatio || 1;
    epub3Scale = Math.min(width / dpr / s.w, height / dpr / s.h) * parseFloat(zoom);
    return s;
}

function setCss() {
    document.documentElement.style.margin = '0';
    document.body.style.margin = '0';
    document.body.style.overflow = 'hidden';
}

function getWebViewDimension(ext, width, height, zoom) {
    var s = epub3Fit(parseFloat(width), parseFloat(height), zoom), dpr = window.devicePixelRatio || 1;
    Epub3Reader.setWebviewWidthAndHeight(String(s.w * epub3Scale * dpr), String(s.h * epub3Scale * dpr), String(epub3Scale));
}

function setStyleForWrapper() {
    document.body.style.transformOrigin = '0 0';
}

function initOnload(ext, width, height, zoom) {
    epub3Fit(parseFloat(width), parseFloat(height), zoom);
    document.body.style.transform = 'scale(' + epub3Scale + ')';
}

function registerSwipeListener() {
    var hammer = new Hammer(document.body);
    hammer.on('swipeleft', function () { Epub3Reader.nextPage(); });
    hammer.on('swiperight', function () { Epub3Reader.previousPage(); });
    hammer.on('doubletap', function (e) {
        var r = document.caretRangeFromPoint && document.caretRangeFromPoint(e.center.x, e.center.y);
        if (!r || r.startContainer.nodeType !== 3) return;
        var t = r.startContainer.nodeValue, a = r.startOffset, b = a;
        while (a > 0 && /\w/.test(t.charAt(a - 1))) a--;
        while (b < t.length && /\w/.test(t.charAt(b))) b++;
        if (b > a) Epub3Reader.startAudioForSelectedWord(t.substring(a, b), navigator.language);
    });
}
