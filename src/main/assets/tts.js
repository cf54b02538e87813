/* Read aloud: hands the page's text blocks one by one to TextSelection.speechText. */
var ttsBlocks = [], ttsIndex = -1, ttsMarked = null;

function ttsCollect() {
    var all = document.body.querySelectorAll('p,h1,h2,h3,h4,h5,h6,li,blockquote,pre,td,dt,dd,figcaption');
    ttsBlocks = Array.prototype.filter.call(all, function (el) {
        return el.textContent && el.textContent.trim() && !el.querySelector('p,li,blockquote,td');
    });
}

function ttsUnmark() {
    if (ttsMarked) ttsMarked.style.backgroundColor = ttsMarked.getAttribute('data-tts-bg') || '';
    ttsMarked = null;
}

function ttsSpeak() {
    ttsUnmark();
    var el = ttsBlocks[ttsIndex];
    if (!el) {
        ttsIndex = -1;
        TextSelection.stopTtsOnpageEnd();
        return;
    }
    el.setAttribute('data-tts-bg', el.style.backgroundColor);
    el.style.backgroundColor = '#c0cfbc';
    ttsMarked = el;
    el.scrollIntoView();
    TextSelection.speechText(el.textContent);
}

function playFromRange(mode) {
    ttsCollect();
    if (!ttsBlocks.length) {
        TextSelection.ContentNotAvailable();
        return;
    }
    ttsIndex = 0;
    for (var i = 0; i < ttsBlocks.length; i++) {
        var r = ttsBlocks[i].getBoundingClientRect();
        if (r.bottom > 0 && r.right > 0) { ttsIndex = i; break; }
    }
    ttsSpeak();
}

function readNext() {
    if (ttsIndex < 0) return;
    ttsIndex++;
    ttsSpeak();
}

function playPrevious() {
    ttsIndex = Math.max(ttsIndex - 1, 0);
    ttsSpeak();
}

function resumeUsingTts() {
    if (ttsIndex < 0) playFromRange(0); else ttsSpeak();
}

function stopUsingTts() {
    ttsUnmark();
    ttsIndex = -1;
}
