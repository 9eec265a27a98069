/*
 * ReaderFabric.js - a small freehand drawing layer for one reader page (a plain canvas; no library).
 * ReaderFabric.attach(doc) puts a canvas over the body of a page document and returns its layer:
 *   layer.strokes     [{c: "#rrggbb", w: lineWidth, a: alpha, p: [[x, y], ...]}] in page pixels
 *   layer.setMode(m)  "view" (touches pass through), "pen", "highlight" or "erase"
 *   layer.setColor(c) colour for the next strokes
 *   layer.load(json)  strokes from saved data ("null" or "" for none); layer.toData() the other way
 */
var ReaderFabric = (function () {

    function Layer(doc) {
        var body = doc.body;
        var canvas = doc.createElement('canvas');
        canvas.id = 'mb-drawing-canvas';
        canvas.width = Math.max(body.scrollWidth, doc.documentElement.scrollWidth, 1);
        canvas.height = Math.max(body.scrollHeight, doc.documentElement.scrollHeight, 1);
        canvas.style.cssText = 'position:absolute;left:0;top:0;z-index:11112;pointer-events:none;';
        body.appendChild(canvas);
        this.doc = doc;
        this.canvas = canvas;
        this.strokes = [];
        this.mode = 'view';
        this.color = '#339933';
        var layer = this;
        var current = null;

        function point(event) {
            var source = event.touches && event.touches.length ? event.touches[0] : event;
            var rect = canvas.getBoundingClientRect();
            return [Math.round(source.clientX - rect.left), Math.round(source.clientY - rect.top)];
        }

        function down(event) {
            if (layer.mode === 'view') {
                return;
            }
            event.preventDefault();
            var p = point(event);
            if (layer.mode === 'erase') {
                layer.eraseAt(p);
                current = {erase: true};
                return;
            }
            var isPen = layer.mode === 'pen';
            current = {c: layer.color, w: isPen ? 3 : 14, a: isPen ? 1 : 0.35, p: [p]};
            layer.strokes.push(current);
        }

        function move(event) {
            if (!current) {
                return;
            }
            event.preventDefault();
            var p = point(event);
            if (current.erase) {
                layer.eraseAt(p);
            } else {
                current.p.push(p);
                layer.redraw();
            }
        }

        function up() {
            current = null;
        }

        canvas.addEventListener('touchstart', down, false);
        canvas.addEventListener('touchmove', move, false);
        canvas.addEventListener('touchend', up, false);
        canvas.addEventListener('mousedown', down, false);
        canvas.addEventListener('mousemove', move, false);
        canvas.addEventListener('mouseup', up, false);
    }

    Layer.prototype.setMode = function (mode) {
        this.mode = mode;
        this.canvas.style.pointerEvents = mode === 'view' ? 'none' : 'auto';
    };

    Layer.prototype.setColor = function (color) {
        this.color = color;
    };

    Layer.prototype.redraw = function () {
        var ctx = this.canvas.getContext('2d');
        ctx.clearRect(0, 0, this.canvas.width, this.canvas.height);
        ctx.lineCap = 'round';
        ctx.lineJoin = 'round';
        for (var i = 0; i < this.strokes.length; i++) {
            var s = this.strokes[i];
            ctx.globalAlpha = s.a;
            ctx.strokeStyle = s.c;
            ctx.lineWidth = s.w;
            ctx.beginPath();
            ctx.moveTo(s.p[0][0], s.p[0][1]);
            for (var j = 1; j < s.p.length; j++) {
                ctx.lineTo(s.p[j][0], s.p[j][1]);
            }
            if (s.p.length === 1) {
                ctx.lineTo(s.p[0][0] + 0.1, s.p[0][1]);
            }
            ctx.stroke();
        }
        ctx.globalAlpha = 1;
    };

    /* Removes every stroke passing within reach of point p. */
    Layer.prototype.eraseAt = function (p) {
        var kept = [];
        for (var i = 0; i < this.strokes.length; i++) {
            var s = this.strokes[i], hit = false, reach = s.w / 2 + 10;
            for (var j = 0; j < s.p.length && !hit; j++) {
                var dx = s.p[j][0] - p[0], dy = s.p[j][1] - p[1];
                hit = dx * dx + dy * dy <= reach * reach;
            }
            if (!hit) {
                kept.push(s);
            }
        }
        if (kept.length !== this.strokes.length) {
            this.strokes = kept;
            this.redraw();
        }
    };

    Layer.prototype.load = function (data) {
        this.strokes = [];
        if (data && data !== 'null') {
            try {
                this.strokes = typeof data === 'string' ? JSON.parse(data) : data;
            } catch (e) {
                this.strokes = [];
            }
        }
        this.redraw();
    };

    Layer.prototype.toData = function () {
        return this.strokes.length ? JSON.stringify(this.strokes) : 'null';
    };

    Layer.prototype.remove = function () {
        if (this.canvas.parentNode) {
            this.canvas.parentNode.removeChild(this.canvas);
        }
    };

    return {
        attach: function (doc) {
            return new Layer(doc);
        }
    };
})();
