const test = require('node:test');
const assert = require('node:assert');

const fired = [];
global.cordova = { fireDocumentEvent: (name, data) => fired.push([name, data]) };
const ironsource = require('../www/ironsource.js');

test('an event carries a JSON payload as fields and anything else as its message', () => {
    ironsource.fireDocumentAdEvent('didReceiveRewardForPlacement', '{"placementName":"Home","rewardAmount":10}');
    ironsource.fireDocumentAdEvent('bannerDidLoad', 'Banner Ad Loaded');
    ironsource.fireDocumentAdEvent('odd', '42');
    assert.deepStrictEqual(fired, [
        ['didReceiveRewardForPlacement', { placementName: 'Home', rewardAmount: 10 }],
        ['bannerDidLoad', { message: 'Banner Ad Loaded' }],
        ['odd', { message: '42' }]
    ]);
});
