// MRAID bridge served to ads by BannerAd and FreeformFullScreenAdActivity. MRAIDController sets
// the "_" members and calls the "_" functions; each public call an ad makes navigates to
// tapfortap://mraid/<command>/..., which MRAIDController.handleCommands reads.
(function () {
    var listeners = {};
    var resizeProperties = {};
    var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };

    function send(command, argument) {
        window.location = 'tapfortap://mraid/' + command + (argument === undefined ? '' : '/' + argument);
    }

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    var mraid = window.mraid = {
        _state: 'loading',
        _placementType: 'inline',
        _isViewable: false,
        _currentX: 0, _currentY: 0, _currentWidth: 0, _currentHeight: 0,
        _defaultWidth: 0, _defaultHeight: 0,
        _screensizeWidth: 0, _screensizeHeight: 0,
        _expandProperties: { width: 0, height: 0, useCustomClose: false, isModal: true },
        _supports_sms: true, _supports_tel: true, _supports_calendar: false,
        _supports_storePicture: true, _supports_inlineVideo: true,

        _setState: function (state) {
            mraid._state = state;
            fire('stateChange', [state]);
        },
        _sendReadyEvent: function () { fire('ready', []); },
        _sendSizeChangeEvent: function (width, height) { fire('sizeChange', [width, height]); },
        _sendErrorEvent: function (action, message) { fire('error', [message, action]); },

        getVersion: function () { return '2.0'; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (listener === undefined || list[i] === listener) list.splice(i, 1);
            }
        },
        getState: function () { return mraid._state; },
        getPlacementType: function () { return mraid._placementType; },
        isViewable: function () { return mraid._isViewable; },
        supports: function (feature) { return mraid['_supports_' + feature] === true; },
        getCurrentPosition: function () {
            return { x: mraid._currentX, y: mraid._currentY, width: mraid._currentWidth, height: mraid._currentHeight };
        },
        getDefaultPosition: function () {
            return { x: mraid._currentX, y: mraid._currentY, width: mraid._defaultWidth, height: mraid._defaultHeight };
        },
        getScreenSize: function () { return { width: mraid._screensizeWidth, height: mraid._screensizeHeight }; },
        getMaxSize: function () { return mraid.getScreenSize(); },
        getExpandProperties: function () { return mraid._expandProperties; },
        setExpandProperties: function (properties) {
            for (var key in properties) mraid._expandProperties[key] = properties[key];
            if (properties.useCustomClose !== undefined) mraid.useCustomClose(properties.useCustomClose);
        },
        getResizeProperties: function () { return resizeProperties; },
        setResizeProperties: function (properties) { resizeProperties = properties; },
        getOrientationProperties: function () { return orientationProperties; },
        setOrientationProperties: function (properties) {
            orientationProperties = properties;
            send('setOrientationProperties', encodeURIComponent(JSON.stringify(properties)));
        },

        expand: function (url) {
            if (url) send('expand/WithURL', url);
            else send('expand/WithoutURL');
        },
        resize: function () { send('resize', encodeURIComponent(JSON.stringify(resizeProperties))); },
        close: function () { send('close'); },
        open: function (url) { send('open', url); },
        useCustomClose: function (custom) { send('useCustomClose', custom ? 'true' : 'false'); },
        playVideo: function (url) { send('playVideo', url); },
        storePicture: function (url) { send('storePicture', url); },
        createCalendarEvent: function (event) {
            var pairs = [];
            for (var key in event) {
                var value = event[key];
                if (key === 'recurrence') {
                    for (var rule in value) pairs.push('recurrence.' + rule + '=' + value[rule]);
                } else {
                    pairs.push(key + '=' + value);
                }
            }
            send('createCalendarEvent', pairs.join('&'));
        }
    };

    if (window.signaller) window.signaller.scriptLoaded();
})();
