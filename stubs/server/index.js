// Local backend: the real parse-server on a throwaway PostgreSQL, standing in for the app's hosted
// Parse server. Serves http://127.0.0.1:1337/parse (PARSE_PORT overrides the port), loads seed.json
// into an empty database and makes sure the author role exists. /pay is a stand-in for the web payment
// site: a plain page that takes no payment.
const path = require('path');
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only, no ./logs folder
const express = require('express');
const { ParseServer } = require('parse-server');
const Parse = require('parse/node');

const port = Number(process.env.PARSE_PORT || 1337);
const M = { useMasterKey: true };
const PLACEHOLDER = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAKAAAABQCAIAAAARP+ljAAAAlUlEQVR42u3RQQ0AAAjEsBOGEjzhGRO8SJMpWFPTelwsACzAAizAAizAAgxYgAVYgAVYgAUYsAALsAALsAALsAADFmABFmABFmABBizAAizAAizAAgxYgAVYgAVYgAVYgAELsAALsAALsAADFmABFmABFmABBuwCYAEWYAEWYAEWYMACLMACLMACLMCABViABViAddUCgkjZSWg/6jAAAAAASUVORK5CYII=', 'base64'); // 160x80 PNG, one colour

function publicRead() {
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  return acl;
}

async function create(className, fields) {
  const o = new Parse.Object(className, fields);
  o.setACL(publicRead());
  return o.save(null, M);
}

// seed.json nests countries > razdels > bons > raznovids; the links are filled in here.
async function seed() {
  if (await new Parse.Query('Country').first(M)) return;
  const { countries } = require('./seed.json');
  for (const { razdels, ...country } of countries) {
    const c = await create('Country', country);
    for (const { bons, ...razdel } of razdels) {
      const r = await create('Razdel', { ...razdel, id_country: [c.id] });
      for (const { raznovids = [], ...bon } of bons) {
        const b = await create('Bons', { ...bon, id_razdel: r.id, country_mark_default: country.name_country_default });
        for (const raznovid of raznovids) await create('Raznovid', { ...raznovid, id_bon: b.id });
      }
    }
  }
  console.log('seed loaded');
}

async function ensureAuthorRole() {
  if (await new Parse.Query(Parse.Role).equalTo('name', 'autor').first(M)) return;
  await new Parse.Role('autor', publicRead()).save(null, M);
}

async function main() {
  const server = new ParseServer({
    appId: 'worldbons',
    masterKey: 'worldbonsMasterKey',
    databaseURI: 'postgres://postgres@127.0.0.1:55432/worldbons',
    cloud: path.join(__dirname, 'cloud/main.js'),
    serverURL: `http://127.0.0.1:${port}/parse`,
    allowClientClassCreation: true,
    directAccess: true,
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app); // also routes this process's Parse calls straight to the server (directAccess)
  // The seed's pictures (flags, banknote sides) point at /img here: each is answered with one plain placeholder image.
  app.get('/img/:name', (req, res) => res.type('png').send(PLACEHOLDER));
  // Stand-in for the web payment site that Full2 opens: a plain page showing whom it was opened for; it takes no payment.
  const esc = s => String(s ?? '').replace(/[&<>"]/g, c => `&#${c.charCodeAt(0)};`);
  app.get('/pay', (req, res) => res.type('html').send('<!doctype html><meta charset="utf-8"><title>Payment</title>'
    + `<p>Payment page stand-in: no payment is taken here.</p><p>User: ${esc(req.query.data)}</p><p>E-mail: ${esc(req.query.mail)}</p>`));
  await seed();
  await ensureAuthorRole();
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on http://127.0.0.1:${port}/parse`));
}

main().catch(e => { console.error(e); process.exit(1); });
