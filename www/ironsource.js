/**
 * window.plugins.ironsource: the native side calls fireDocumentAdEvent for each SDK event. The page
 * calls the plug-in with cordova.exec(ok, fail, 'IronSourcePlugin', action, args).
 */
module.exports = {
    /**
     * Fires the document event `name`. A JSON object payload gives the event its fields; any other
     * payload is carried as the event's `message`.
     */
    fireDocumentAdEvent: function (name, payload) {
        var data = null;
        try {
            data = JSON.parse(payload);
        } catch (e) {
            // A plain message, not JSON.
        }
        if (data === null || typeof data !== 'object') {
            data = { message: payload };
        }
        cordova.fireDocumentEvent(name, data);
    }
};
