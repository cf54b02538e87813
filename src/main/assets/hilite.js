/* Highlights and notes: wraps text ranges in spans and reports them to TextSelection.
   A stored range is base64 of "start,end", character offsets into the body text. */
var Hilite = (function () {
    function textNodes() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), n, list = [];
        while ((n = walker.nextNode())) list.push(n);
        return list;
    }

    function offsetOf(node, offset) {
        var r = document.createRange();
        r.setStart(document.body, 0);
        r.setEnd(node, offset);
        return r.toString().length;
    }

    function spans(cls) {
        return Array.prototype.slice.call(document.getElementsByClassName(cls));
    }

    function paint(span, color) {
        if (color === 'underline') {
            span.style.backgroundColor = '';
            span.style.textDecoration = 'underline';
        } else {
            span.style.textDecoration = '';
            span.style.backgroundColor = color;
        }
    }

    function wrap(start, end, cls, color, kind) {
        var pos = 0, made = [];
        textNodes().forEach(function (node) {
            var len = node.nodeValue.length, from = Math.max(start - pos, 0), to = Math.min(end - pos, len);
            pos += len;
            if (from >= to || !node.nodeValue.substring(from, to).trim()) return;
            if (to < len) node.splitText(to);
            var part = from > 0 ? node.splitText(from) : node;
            var span = document.createElement('span');
            span.className = cls;
            paint(span, color);
            span.addEventListener('click', function (e) {
                e.stopPropagation();
                alert('CLASS ' + kind + ' ' + cls);
            });
            part.parentNode.replaceChild(span, part);
            span.appendChild(part);
            made.push(span);
        });
        return made;
    }

    function unwrap(cls) {
        spans(cls).forEach(function (span) {
            var parent = span.parentNode;
            while (span.firstChild) parent.insertBefore(span.firstChild, span);
            parent.removeChild(span);
            parent.normalize();
        });
    }

    function fromSelection(cls, color, kind) {
        var sel = window.getSelection();
        if (!sel.rangeCount || sel.isCollapsed) return null;
        var r = sel.getRangeAt(0);
        var start = offsetOf(r.startContainer, r.startOffset), end = offsetOf(r.endContainer, r.endOffset);
        var text = r.toString();
        sel.removeAllRanges();
        wrap(start, end, cls, color, kind);
        return { range: btoa(start + ',' + end), text: text };
    }

    function apply(range, cls, color, kind) {
        if (spans(cls).length) return spans(cls);
        var se = atob(range).split(',');
        return wrap(parseInt(se[0], 10), parseInt(se[1], 10), cls, color, kind);
    }

    function navigate(made, cls) {
        if (made.length) made[0].id = cls;
        TextSelection.JSCallbackHNnavigation(cls);
    }

    return {
        makeHighlight: function (cls, color) {
            var s = fromSelection(cls, color, 'highlight');
            TextSelection.addHighLightToDatabase(s ? s.range : '', s ? s.text : '');
        },
        makeNote: function (cls, color) {
            var s = fromSelection(cls, color, 'note');
            TextSelection.addNoteToDatabase(s ? s.range : '', s ? s.text : '', cls);
        },
        applyHighlightFromXpath: function (range, cls, color) { apply(range, cls, color, 'highlight'); },
        applyNoteFromXpath: function (range, cls, color) { apply(range, cls, color, 'note'); },
        applyHighlightFromXpathNavigate: function (range, cls, color) { navigate(apply(range, cls, color, 'highlight'), cls); },
        applyNoteFromXpathNavigate: function (range, cls, color) { navigate(apply(range, cls, color, 'note'), cls); },
        updateHighlight: function (cls, color) { spans(cls).forEach(function (s) { paint(s, color); }); },
        updateNote: function (cls, color) { spans(cls).forEach(function (s) { paint(s, color); }); },
        removeHighlight: unwrap,
        removeNote: unwrap
    };
})();

if (window.TextSelection) TextSelection.retainHNJSCallback();
