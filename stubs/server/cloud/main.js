// Cloud Code of the local backend: stands in for the hosted server's cloud functions, written from
// the app's call sites. Every call also carries a "key" parameter, which is not checked here.
// User holdings: class UserBons, one record per (id_user, id_bon), pointer BonsID to the Bons.
// Subscriptions: class Subscription {id_user, active}; nothing here grants one.
// Quiz results: class QuizScore {id_user, user_name, user_email, score, period "YYYY-MM" (UTC)}, the best per user and period.
const M = { useMasterKey: true };
const ALL = 10000;

function publicRead() {
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  return acl;
}

function period(monthsBack) {
  const now = new Date();
  const d = new Date(Date.UTC(now.getUTCFullYear(), now.getUTCMonth() - monthsBack, 1));
  return d.toISOString().slice(0, 7);
}

async function hasSubscription(id_user) {
  const q = new Parse.Query('Subscription').equalTo('id_user', id_user).equalTo('active', true);
  return (await q.first(M)) !== undefined;
}

function userBons(p) {
  return new Parse.Query('UserBons').equalTo('id_user', p.id_user).equalTo('id_bon', p.id_bon);
}

// Sets one field on the user's record for id_bon, creating the record on first save.
async function saveField(p, field) {
  let r = await userBons(p).first(M);
  if (!r) {
    const bon = new Parse.Object('Bons');
    bon.id = p.id_bon;
    r = new Parse.Object('UserBons', { id_user: p.id_user, id_bon: p.id_bon, BonsID: bon });
    r.setACL(publicRead());
  }
  r.set('id_razdel', p.id_razdel);
  r.set(field, p[field]);
  await r.save(null, M);
  return 1;
}

Parse.Cloud.define('UserSubscriptionEx', async req => ({
  subscriptions: await hasSubscription(req.params.id_user),
  // Web payment (Full2's page) is offered when the server's Parse Config sets yandex_pay to true.
  yandex_pay: (await Parse.Config.get(M)).get('yandex_pay') === true,
  // A condition makes the Postgres adapter count rows instead of using the table estimate.
  count: await new Parse.Query('Bons').exists('objectId').count(M),
}));

Parse.Cloud.define('UserSubscription', req => hasSubscription(req.params.id_user));

// mode 0 (author mode): all; otherwise only published (show_country true).
Parse.Cloud.define('CountryList', req => {
  const q = new Parse.Query('Country').ascending(req.params.namecountry).limit(ALL);
  if (req.params.mode != 0) q.equalTo('show_country', true);
  return q.find(M);
});

Parse.Cloud.define('RazdelList', req => {
  const q = new Parse.Query('Razdel').ascending('sort_period').limit(ALL);
  if (req.params.mode != 0) q.equalTo('show_country', true);
  return q.find(M);
});

// sort_period and secondsort carry field names ("year" / "nominal").
Parse.Cloud.define('BonList', req => new Parse.Query('Bons').equalTo('id_razdel', req.params.id_razdel)
  .ascending(req.params.sort_period).addAscending(req.params.secondsort).limit(ALL).find(M));

Parse.Cloud.define('UserBonList', req => new Parse.Query('UserBons').equalTo('id_user', req.params.id_user)
  .equalTo('id_razdel', req.params.id_razdel).limit(ALL).find(M));

Parse.Cloud.define('UserBonList2', req => new Parse.Query('UserBons').equalTo('id_user', req.params.id_user)
  .include('BonsID').limit(ALL).find(M));

// One page of the user's records changed after "last" (a Date), oldest first.
Parse.Cloud.define('GetMyBonsListLimit', req => new Parse.Query('UserBons').equalTo('id_user', req.params.id_user)
  .greaterThan('updatedAt', req.params.last).ascending('updatedAt').limit(req.params.limit).include('BonsID').find(M));

Parse.Cloud.define('BonInfo', req => new Parse.Query('Bons').get(req.params.id_bon, M));

// Row i is bit i of the user's variety mask, so the order must not change.
Parse.Cloud.define('RaznovidList', req => new Parse.Query('Raznovid').equalTo('id_bon', req.params.id_bon)
  .ascending('createdAt').limit(ALL).find(M));

Parse.Cloud.define('UserSaveRaznovid', req => saveField(req.params, 'raznovid'));
Parse.Cloud.define('UserSaveCount', req => saveField(req.params, 'count'));
Parse.Cloud.define('UserSaveQulity', req => saveField(req.params, 'qulity'));
Parse.Cloud.define('UserSaveSeria', req => saveField(req.params, 'seria'));
Parse.Cloud.define('UserSaveAvers', req => saveField(req.params, 'avers'));
Parse.Cloud.define('UserSaveRevers', req => saveField(req.params, 'revers'));
Parse.Cloud.define('UserSavecomment', req => saveField(req.params, 'comment'));
Parse.Cloud.define('UserSaveMyPrice', req => saveField(req.params, 'myprice'));

Parse.Cloud.define('DeleteRes', async req => {
  const found = await userBons(req.params).find(M);
  await Parse.Object.destroyAll(found, M);
  return found.length;
});

// A random banknote of a published section, with a reverse image, whose country is not among the
// recent ones in "list" (the app looks its answer up among the published countries). "complexity" is not used.
Parse.Cloud.define('GetQUIZfunc', async req => {
  const published = new Parse.Query('Razdel').equalTo('show_country', true).limit(ALL);
  const q = new Parse.Query('Bons').notContainedIn('country_mark_default', req.params.list || [])
    .matchesKeyInQuery('id_razdel', 'objectId', published)
    .exists('revers').notEqualTo('revers', '');
  const n = await q.count(M);
  return q.skip(Math.floor(Math.random() * n)).first(M);
});

Parse.Cloud.define('SaveResQuizfunc', async req => {
  const p = req.params;
  const q = new Parse.Query('QuizScore').equalTo('id_user', p.id_user).equalTo('period', period(0));
  let r = await q.first(M);
  if (!r) {
    r = new Parse.Object('QuizScore', { id_user: p.id_user, period: period(0), score: p.score });
    r.setACL(publicRead());
  } else if (p.score <= r.get('score')) {
    return 1;
  }
  r.set({ score: p.score, user_name: p.user_name, user_email: p.user_email });
  await r.save(null, M);
  return 1;
});

// Minutes left until the current month (UTC) ends.
Parse.Cloud.define('GetMonRewardTimeUp', () => {
  const now = new Date();
  const end = Date.UTC(now.getUTCFullYear(), now.getUTCMonth() + 1, 1);
  return Math.floor((end - now.getTime()) / 60000);
});

function best(monthsBack) {
  return new Parse.Query('QuizScore').equalTo('period', period(monthsBack))
    .descending('score').addAscending('updatedAt').limit(100).find(M);
}

Parse.Cloud.define('GetQUIZnow', () => best(0));
Parse.Cloud.define('GetQUIZnlast', () => best(1));
